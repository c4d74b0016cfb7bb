package com.galveto.sisfu.newui.objects;

import android.support.v4.content.FileProvider;

/**
 * In app file provider
 */
public class GenericFileProvider extends FileProvider {
}
