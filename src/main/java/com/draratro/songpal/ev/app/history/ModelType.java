/*
 * Holds a plugin device's model name and rejects null or empty names; getModelName returns the
 * stored name, and toString returns a labelled form.
 */
package com.draratro.songpal.ev.app.history;

import androidx.annotation.NonNull;

/**
 *  The class manage model information of plugin device.
 *
 */
public class ModelType {

    private String mModelName;

    public ModelType(@NonNull String modelName) {
        if (modelName == null || modelName.equals("")) {
            throw new IllegalArgumentException();
        }
        mModelName = modelName;
    }

    @NonNull
    public String getModelName() {
        return mModelName;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // For example, a model named "X" prints as "ModelName : X".
        builder.append("ModelName : " + mModelName);
        return builder.toString();
    }
}
