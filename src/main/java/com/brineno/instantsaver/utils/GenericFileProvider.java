package com.brineno.instantsaver.utils;

import androidx.core.content.FileProvider;

/**
 * Customized {@link FileProvider}.
 */

public class GenericFileProvider extends FileProvider {
}
