/*
 * Checked exception, built bare or with a message passed to Exception.
 */
package com.lordavia.panotron.exception;

public class AudioException extends Exception{

    public AudioException() {
    }

    public AudioException(String error) {
        super(error);
    }
}
