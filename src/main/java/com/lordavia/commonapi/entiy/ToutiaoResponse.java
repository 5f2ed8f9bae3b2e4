/*
 * Holds a response made of a message, an integer error and a list of predicts entries, each
 * pairing a model_name with a hit flag. The outer class and predicts are both Serializable, so the
 * whole response can be serialized together. predicts declares no serialVersionUID, so the runtime
 * computes one from its structure.
 */
package com.lordavia.commonapi.entiy;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * 头条 结果
 */
public class ToutiaoResponse implements Serializable{
    private static final long serialVersionUID = 1L;

    private String message;
    private int error;
    /**
     * Null until setPredicts is called; the getter returns the stored list itself.
     */
    private List<predicts> predicts;

    /**
     * A single entry: model_name names the model and hit is its boolean outcome, false by default.
     */
    public static class predicts implements Serializable{
        private String model_name;
        private boolean hit;

        public String getModel_name() {
            return model_name;
        }

        public boolean isHit() {
            return hit;
        }

        public void setHit(boolean hit) {
            this.hit = hit;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        @Override
        @NonNull
        public String toString() {
            return "predicts{" +
                    "model_name='" + model_name + '\'' +
                    ", hit=" + hit +
                    '}';
        }
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<ToutiaoResponse.predicts> getPredicts() {
        return predicts;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPredicts(List<ToutiaoResponse.predicts> predicts) {
        this.predicts = predicts;
    }

    @Override
    @NonNull
    public String toString() {
        // predicts prints through List.toString, which calls each entry's own toString; a null
        // list prints as null.
        return "ToutiaoResponse{" +
                "message='" + message + '\'' +
                ", error=" + error +
                ", predicts=" + predicts +
                '}';
    }
}
