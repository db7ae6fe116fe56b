/*
 * Filename filter that accepts any name ending in ".class", case-sensitively, whatever the
 * directory.
 */
package com.valsaza.sypbatch.ui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only .class files.
 */
final class ClassFileFilter implements FilenameFilter {
 public final boolean accept( File dir, String name ) {
  return name.endsWith(".class");
 }
}
