/*
 * Shows a drawable resource decoded at reduced size so large images fit in limited memory. The
 * constructors pass XML attributes to initImageView, which stores the resource id, the size limits
 * and the colour format, then calls setImg. setImg first decodes only the image bounds, asks
 * calculateInSampleSize for a power-of-two sample size from the screen size capped by the limits,
 * then decodes the real bitmap with that size and shows it.
 */
package com.zentetro.netsafe.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.zentetro.netsafe.common.tool.DisplayUtils;
import com.zentetro.netsafe.R.styleable;

public class LimitBitmapSizeImageView extends AppCompatImageView {


  private static String TAG = LimitBitmapSizeImageView.class.getSimpleName();

  /**
   * Defaults used when the XML leaves img_max_width or img_max_height unset.
   */
  private static int BITMAP_MAX_WIDTH = 360;
  private static int BITMAP_MAX_HEIGHT = 640;

  private int mBitmapMaxWidth;
  private int mBitmapMaxHeight;
  /**
   * True selects ARGB_8888 (4 bytes per pixel); false selects RGB_565 (2 bytes, no alpha).
   */
  private boolean mConfigUseRgb8888;

  private @DrawableRes
  int mImageResourceId;


  /**
   * With no attributes, no fields are read from XML, so they keep their Java defaults before
   * setImg runs.
   */
  public LimitBitmapSizeImageView(Context context) {
    super(context);
    initImageView(context, null);
  }


  /**
   * 根据实际要显示的宽高，以及Bitmap可接受的最大宽高，计算出一个Sample Size
   * 该Sample Size 为传入BitmapFactory$Options使用的一个值，为2的N次方
   *
   * @param context 上下文
   * @param options 通过{@code BitmapFactory.decodeFile(string, options)}；
   *    或者 {@code
   *     options.inJustDecodeBounds = true;
   *     BitmapFactory.decodeResource(getResources(), mImageResourceId, options);
   *    }
   *    得到的options
   * @return 在实际使用中，我们认为计算出来的结果的应用是先计算出来一个当前需要显示的图片长宽值
   *         |目标长宽|
   *         同时，确定一个提供给我们的长宽限制值
   *         |最大限制长宽|
   *         然后进行如下计算：
   *         计算出一个{@code sampleSize}，开始这个值为1
   *         将原始图片的长/2，宽/2值和我们要显示的长宽做比较，
   *         如果依然超过最大限制长宽，则{@code sampleSize=sampleSize*2;}，否则结束循环
   */
  private int calculateInSampleSize(Context context, BitmapFactory.Options options) {
    // 默认的sampleSize为1,解码后得到是一张全尺寸的图片
    int sampleSize = 1;

    // The target is the screen size, but each side is capped below by the configured maximum.
    int requestedWidth = DisplayUtils.getScreenWidth(context);
    int requestedHeight = DisplayUtils.getScreenHeight(context);
    //对宽和高过大的情况做一个简单的修正
    requestedWidth =
        requestedWidth >= mBitmapMaxWidth ? mBitmapMaxWidth : requestedWidth;
    requestedHeight =
        requestedHeight >= mBitmapMaxHeight ? mBitmapMaxHeight : requestedHeight;



    // decodeByteArray decodeFile等函数在设定时选择了inJustDecodeBounds = true那么options.outWidth 和outHeight 将是原始图片的高宽
    int rawHeight = options.outHeight;
    int rawWidth = options.outWidth;

    // 对sampleSize的真实值进行计算
    if (rawHeight > requestedHeight || rawWidth > requestedWidth) {
      int halfHeight = rawHeight / 2;
      int halfWidth = rawWidth / 2;
      // Keeps doubling while both halved sides, divided by the sample size, still reach the
      // target. Example: screen 1080x1920 with limits 360x640 gives a target of 360x640; raw
      // 1440x2560 halves to 720x1280, the loop goes 1 to 2 to 4, and stops because 720/4 = 180 is
      // below 360. The decode is then 360x640.
      while ((halfHeight / sampleSize) >= requestedHeight
          && (halfWidth / sampleSize) >= requestedWidth) {
        sampleSize *= 2;
      }
    }

    // Stays 1 when the raw image already fits inside the target on both sides.
    return sampleSize;
  }

  private void initImageView(Context context, AttributeSet attributeSet) {
    if (null != attributeSet) {
      TypedArray ta = context.obtainStyledAttributes(attributeSet,
          styleable.LimitBitmapSizeImageView, 0, 0);
      // -1 is returned when img_src is absent.
      mImageResourceId = ta.getResourceId(styleable.LimitBitmapSizeImageView_img_src, -1);
      mBitmapMaxWidth = ta
          .getInteger(styleable.LimitBitmapSizeImageView_img_max_width, BITMAP_MAX_WIDTH);
      mBitmapMaxHeight = ta
          .getInteger(styleable.LimitBitmapSizeImageView_img_max_height, BITMAP_MAX_HEIGHT);
      mConfigUseRgb8888 = ta
          .getBoolean(styleable.LimitBitmapSizeImageView_img_use_rgb8888, false);
      // Recycle only after every attribute has been read; the array must not be used afterwards.
      ta.recycle();
    }
    setImg(context);
  }

  private void setImg(Context context) {
    try {
      //设置BitmapFactory
      BitmapFactory.Options options = new BitmapFactory.Options();
      //设置Bitmap颜色质量
      options.inPreferredConfig = mConfigUseRgb8888 ?
          Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
      //不按屏幕密度缩放
      options.inScaled = false;
      //只解码图片边界，不创建Bitmap，用于获取图片的原始宽高
      options.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, no bitmap is allocated; only options.outWidth and outHeight
      // are filled in for calculateInSampleSize.
      BitmapFactory.decodeResource(context.getResources(), mImageResourceId, options);
      // 计算图片缩放比例
      options.inSampleSize = calculateInSampleSize(context, options);
      // Must be cleared, or the next decode would again return only bounds and no bitmap.
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), mImageResourceId, options);
      setImageBitmap(bitmap);
    } catch (Throwable e) {
      // Any failure, including a missing resource or an OutOfMemoryError, is printed and the view
      // keeps no new bitmap.
      e.printStackTrace();
    }
  }

  /**
   * initImageView runs inside the three-argument constructor and again here, so attributes are
   * read and the image is decoded twice.
   */
  public LimitBitmapSizeImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    initImageView(context, attrs);
  }


  /**
   * defStyleAttr reaches only the superclass; the custom attributes are read with no default
   * style.
   */
  public LimitBitmapSizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initImageView(context, attrs);
  }

}
