package com.mivorio.dev724619.app838997;

import android.support.v4.content.FileProvider;

/**
 * The app's FileProvider (authority <package>.provider), through which shared photos are read.
 */
public class FileProviderWrapper extends FileProvider {
}
