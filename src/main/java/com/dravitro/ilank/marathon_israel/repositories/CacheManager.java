/*
 * Loads images through a cache of PNG files in the app's external cache directory and falls back
 * to UrlImageViewHelper downloads. Each lookup first calls readBitmap with a file name. A missing
 * or undecodable file becomes a FileNotFoundException, so one catch block covers both cases and
 * starts the download. The downloaded result can then be written back with writeBitmap for next
 * time. Competition images are named comp-iddStamp.png, so comp 12 with stamp 3 gives 12-3.png.
 */
package com.dravitro.ilank.marathon_israel.repositories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Function;

public class CacheManager {
  public static void setImageFromUrl(ImageView imageView, int comp_id, int iddStamp) {
    try {
        String imgName = comp_id + "-" + iddStamp + ".png";

      Bitmap image = readBitmap(imgName);

      // decodeStream returns null for a file that exists but cannot be decoded; throwing here
      // sends that case down the same download path as a missing file.
      if (image == null) throw new FileNotFoundException("bitmap is null");

      imageView.setImageBitmap(image);

    } catch (FileNotFoundException e) {
      String url = Utils.getEventImage(comp_id, iddStamp, Utils.EventImageType.square);
      String imgName = comp_id + "-" + iddStamp + ".png";
      // Competition images are always saved after download.
      setImageFromWeb(imageView, url, imgName, true);
    }
  }

  public static void getImage(String imgName, String url,boolean isCache, final Function<Bitmap,Void> function) {
    try {
      Bitmap bitmap = readBitmap(imgName);

      if (bitmap == null) throw new FileNotFoundException("bitmap is null");

      function.apply(bitmap);

    } catch (FileNotFoundException e) {
      // On a cache miss the callback runs later, once the download finishes.
      getBitMapFromWeb(imgName,url,isCache, function);
    }
  }

  public static void setImageFromUrl(ImageView imageView, String url, String imgName, boolean saveFile) {
    try {
      Bitmap image = readBitmap(imgName);

      if (image == null) throw new FileNotFoundException("bitmap is null");

      imageView.setImageBitmap(image);

    } catch (FileNotFoundException e) {
      setImageFromWeb(imageView, url, imgName, saveFile);
    }
  }

  private static void setImageFromWeb(ImageView imageView, String url,final String imgName, final boolean saveFile) {
    // UrlImageViewHelper fills the view itself; the listener only stores the bitmap when saveFile
    // is set.
    UrlImageViewHelper.setUrlDrawable(imageView, url, (view, bitmap, imageUrl, loadedFromCache) -> {
          if(saveFile)
            writeBitmap(bitmap, imgName);
        }
    );
  }

  private static void getBitMapFromWeb(String imgName, String url ,boolean isCache, Function<Bitmap,Void> function) {
    UrlImageViewHelper.loadUrlDrawable(MyApplication.factory().getAppContext(), url, (view, bitmap, imageUrl, loadedFromCache) -> {
          // The caller gets the bitmap, which may be null, before the cache write happens.
          function.apply(bitmap);
          if(isCache)
            writeBitmap(bitmap, imgName);
        }
    );
  }

  public static void writeBitmap(Bitmap bitmap, String imgName) {
    // Null bitmaps, such as those from failed downloads, are skipped, so no file is created for
    // them.
    if(bitmap == null) return;
    final File directory = MyApplication.factory().getAppContext().getExternalCacheDir();
    File myFile = new File(directory, imgName);
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(myFile);
      // PNG is lossless, so the quality of 100 has no effect; write errors are only logged.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static Bitmap readBitmap(String name) throws FileNotFoundException {
    final File directory = MyApplication.factory().getAppContext().getExternalCacheDir();
    File myFile = new File(directory, name);
    // Opening the file before the try lets FileNotFoundException reach callers, which use it as
    // the cache-miss signal.
    FileInputStream in = new FileInputStream(myFile);
    try {
      return BitmapFactory.decodeStream(in);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static Uri getBitMapPath(int comp, int comb, int iddStamp) {
    final File directory = MyApplication.factory().getAppContext().getExternalCacheDir();
    final String NAME1 = comp + "-" + iddStamp + ".png";
    final File file1 = new File(directory, NAME1);
    // Prefer the competition's cached image, then fall back to the combined one.
    if (file1.exists()) {
      return Uri.parse(file1.toURI().toString());
    } else if (comb == 0) {
      return null;
    }
    final String NAME2 = comb+ "-" + iddStamp + ".png";
    final File file2 = new File(directory, NAME2);
    if (file2.exists()) {
      return Uri.parse(file2.toURI().toString());
    }
    return null;
  }
}
