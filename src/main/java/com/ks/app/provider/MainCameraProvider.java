/*
 * FileProvider subclass with no overrides, so it behaves as FileProvider.
 */
package com.ks.app.provider;

import androidx.core.content.FileProvider;

public class MainCameraProvider extends FileProvider {

}
