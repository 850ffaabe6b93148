/*
 * Runs the "Info/Page" request through ServerCallbacks and turns it into DataLoadCallback events:
 * onStart when the loader is created, then on the main thread either onDataLoaded with the written
 * file or onError, and onFinish in every case.
 */
package no.calvadex.mobile.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;

/**
 * Loads the info page ("Info/Page") and stores its HTML as files/info.html, then hands the file
 * to the page's {@link DataLoadCallback} (or the error).
 */
public class ReceiptSettingsLoaderCallback extends ServerCallbacks {

    private final DataLoadCallback callback;

    public ReceiptSettingsLoaderCallback(Fragment fragment, DataLoadCallback callback) {
        super(fragment.requireContext());
        this.callback = callback;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        callback.onStart();
        return super.onCreateLoader(id, args);
    }

    @Override
    protected String requestName() {
        return "Info/Page";
    }

    @Override
    protected void onResult(JSONObject answer, Exception error) {
        try {
            if (answer != null) {
                // The file is in app-private storage and is overwritten by each successful load.
                File file = new File(context.getFilesDir(), "info.html");
                // try-with-resources closes the stream before the callback gets the file, so the
                // file is complete when it is read.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(answer.optString("html").getBytes(StandardCharsets.UTF_8));
                }
                callback.onDataLoaded(file);
            } else {
                callback.onError(error instanceof ServiceError ? (ServiceError) error
                        : new ServiceError("Info page failed", error));
            }
        } catch (Exception e) {
            // Any exception in the try, including one thrown by the callback's own onDataLoaded or
            // onError, is reported here as a storage error.
            callback.onError(new ServiceError("Info page could not be stored", e));
        } finally {
            callback.onFinish();
        }
    }
}
