/*
 * Keeps helper card icons as PNG files named after their key in a private app folder: saveBitmap
 * writes one, loadBitmap reads it back or gives null, and cleanUpFolder deletes every file in the
 * folder.
 */
package com.lanveno.tos.toswidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps helper card icons as PNG files in a folder of the app's own storage.
 */
public class FileManager {

  private static final String FOLDER = "icons";

  private static File getFile(Context context, String name) {
    return new File(context.getDir(FOLDER, Context.MODE_PRIVATE), name + ".png");
  }

  public static Bitmap loadBitmap(Context context, String name) {
    File file = getFile(context, name);
    // A missing file gives null without a decode attempt, and decodeFile itself gives null for a
    // file it cannot read as an image.
    return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
  }

  public static void cleanUpFolder(Context context) {
    File[] files = context.getDir(FOLDER, Context.MODE_PRIVATE).listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  public static void saveBitmap(Context context, String name, Bitmap bitmap) {
    try (FileOutputStream out = new FileOutputStream(getFile(context, name))) {
      // The quality of 100 has no effect on lossless PNG; an IOException is only logged, and
      // saveBitmap returns normally.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      Log.e("HelloWidget", "Could not keep icon " + name + ": " + e);
    }
  }
}
