/*
 * Empty subclass of the androidx FileProvider that keeps all of its file-sharing behaviour
 * unchanged.
 */
package com.melnovo.morning;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {}
