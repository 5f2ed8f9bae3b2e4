/*
 * Callback through which an upload reports its progress, its completion or its failure.
 */
package upload;

/**
 * What an upload reports.
 */
public class Uploader {
    public interface Callback {
        void onProgress(int progress);

        void onComplete();

        void onFailure();
    }
}
