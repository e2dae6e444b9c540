package com.mivanix.datlib;

/**
 * Progress of a firmware update: progress runs from 0 to 1.
 */
public interface IUpdateProgressListener {
    void onUpdateStarted();

    void onProgressChanged(Float progress);

    void onUpdateSuccess();

    void onUpdateFailed(Exception e);
}
