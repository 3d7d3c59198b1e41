/*
 * Static, stateless helpers for views and the display: animating alpha and colors, building image
 * URLs on the Environment image host, and loading down-sampled bitmaps. Others format addresses,
 * dates, money, phone numbers and percentages, read dimensions, density and theme colors, show or
 * hide the soft keyboard, and style a Google map from a raw resource. getScaledBitmap relies on
 * calculateBitmapInSampleSize, and resolveColorAttr relies on resolveThemeAttr.
 */
package com.valtavio.consumer.utilities;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.valtavio.consumer.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class UiUtils {

  /**
   * Each animate method interpolates from the start value to the end value over the given duration
   * and applies every frame's value in an update listener. The animator starts at once and is not
   * returned to the caller. A null view throws IllegalArgumentException before any animator is
   * created.
   */
  public static void animateAlphaChange(View view, float startAlpha, float endAlpha,
                                        int durationInMilli) {
    if (view == null) {
      throw new IllegalArgumentException("view cannot be null");
    }
    ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), startAlpha, endAlpha);
    animator.setDuration(durationInMilli);
    animator.addUpdateListener(animation -> view.setAlpha((float) animation.getAnimatedValue()));
    animator.start();
  }


  public static void animateTextColor(TextView textView, int startColor, int endColor,
                                      int durationInMilli) {
    if (textView == null) {
      throw new IllegalArgumentException("textView cannot be null");
    }
    // ArgbEvaluator blends each ARGB channel separately, so red to blue passes through purple
    // shades instead of jumping.
    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
    animator.setDuration(durationInMilli);
    animator.addUpdateListener(animation -> textView.setTextColor((int) animation.getAnimatedValue()));
    animator.start();
  }


  public static void animateViewBackgroundColor(View view, int startColor, int endColor,
                                                int durationInMilli) {
    if (view == null) {
      throw new IllegalArgumentException("view cannot be null");
    }
    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
    animator.setDuration(durationInMilli);
    animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
    animator.start();
  }


  /**
   * Returns null if either id is null. Both ids are lowercased, and the host, type, group id, size
   * variant and resource id are joined by slashes with a trailing slash. E.g. width 300 picks the
   * variant for widths up to 320.
   */
  public static String buildImageUrl(int width, String imageType, String imgGroupUuid, String imgResUuid) {
    if (imgGroupUuid == null || imgResUuid == null) {
      return null;
    }
    // id of the image size variant to request, chosen by the target width
    String imageSize;
    // The thresholds are inclusive: 140 still gets the smallest variant, 141 moves to the next,
    // and anything above 600 gets the last.
    if (width <= 140) {
      imageSize = "aea930e5f92111e3b0d7001c422e5323";
    } else if (width <= 320) {
      imageSize = "1af20ea2f9224ef882820f2216b8ba9f";
    } else if (width <= 480) {
      imageSize = "1c6bdfff4bcd498683a4be602a2f48e3";
    } else if (width <= 600) {
      imageSize = "b338647ff92111e3b0d7001c422e5323";
    } else {
      imageSize = "b721fe7af92111e3b0d7001c422e5323";
    }

    return "https" + "://" + Environment.getInstance().getImagePath() + "/" +
        imageType + "/" + imgGroupUuid.toLowerCase() + "/" + imageSize + "/" + imgResUuid.toLowerCase() + "/";
  }


  /**
   * Doubles the sample size while both halved dimensions, divided by it, stay above the request,
   * so both decoded sides stay above the requested ones. Returns 1 when the image already fits.
   * E.g. 4000x3000 for 1000x1000: halves are 2000x1500, size 2 gives 1000x750, which is not above
   * the request, so the result is 2 and decoding yields 2000x1500.
   */
  public static int calculateBitmapInSampleSize(int imageWidth, int imageHeight, int reqWidth,
                                                int reqHeight) {
    int inSampleSize = 1;
    if (imageHeight > reqHeight || imageWidth > reqWidth) {
      final int halfHeight = imageHeight / 2;
      final int halfWidth = imageWidth / 2;
      while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }


  /**
   * Skips null parts, putting commas before city and state and a space before zip, e.g. street,
   * city, state zip. With a null street no comma goes before the city.
   */
  public static String formatAddress(String street, String city, String state, String zip) {
    StringBuilder addressStringBuilder = new StringBuilder();
    if (street != null) {
      addressStringBuilder.append(street);
    }
    if (city != null) {
      if (addressStringBuilder.length() > 0) {
        addressStringBuilder.append(", ");
      }
      addressStringBuilder.append(city);
    }
    if (state != null) {
      addressStringBuilder.append(", ");
      addressStringBuilder.append(state);
    }
    if (zip != null) {
      addressStringBuilder.append(" ");
      addressStringBuilder.append(zip);
    }
    return addressStringBuilder.toString();
  }


  /**
   * Parses the second-precision input as UTC and formats it with output formatters in the default
   * time zone, so the printed day can differ from the UTC day near midnight. Null or unparsable
   * input yields an empty string.
   */
  public static String formatDateTimeForDate(String dateTimeString, boolean includeWeekday) {
    if (dateTimeString == null) {
      return "";
    }
    SimpleDateFormat inputSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    inputSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // input times are parsed as UTC
    try {
      Date date = inputSimpleDateFormat.parse(dateTimeString);
      inputSimpleDateFormat.setTimeZone(TimeZone.getDefault());
      SimpleDateFormat outputSimpleDateFormat;
      if (includeWeekday) {
        // EEEE prints the full weekday name in the default locale.
        outputSimpleDateFormat = new SimpleDateFormat("EEEE, MM/d/yy", Locale.getDefault());
      } else {
        outputSimpleDateFormat = new SimpleDateFormat("MM/d/yy", Locale.getDefault());
      }
      return outputSimpleDateFormat.format(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return "";
  }


  /**
   * Uses the US currency format whatever the device locale, with grouping separators and two
   * decimals. Null throws.
   */
  public static String formatDollarAmount(BigDecimal dollarAmount) {
    if (dollarAmount == null) {
      throw new IllegalArgumentException();
    }
    return NumberFormat.getCurrencyInstance(Locale.US).format(dollarAmount);
  }


  /**
   * Whole amounts print without cents: e.g. 25.00 becomes the symbol then 25, and 25.5 becomes the
   * symbol then 25.50. With ROUND_UNNECESSARY, setScale throws ArithmeticException when more than
   * two nonzero decimals would need rounding.
   */
  public static String formatDollarAmountToRemoveDecimalValuesIfPossible(BigDecimal dollarAmount) {
    if (dollarAmount == null) {
      throw new IllegalArgumentException();
    }
    StringBuilder dollarAmountFormattedStringBuilder =
        new StringBuilder(NumberFormat.getCurrencyInstance(Locale.US).getCurrency().getSymbol());
    if (dollarAmount.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 1) {
      dollarAmountFormattedStringBuilder.append(dollarAmount.setScale(2, BigDecimal.ROUND_UNNECESSARY).toString());
    } else {
      dollarAmountFormattedStringBuilder.append(dollarAmount.intValue());
    }
    return dollarAmountFormattedStringBuilder.toString();
  }


  /**
   * Strips every non-digit, then formats exactly ten digits, e.g. 1234567890 becomes (123)
   * 456-7890. Any other digit count is returned as bare digits, and null stays null.
   */
  public static String formatPhoneNumber(String sourcePhoneNumberDigitsOnly) {
    if (sourcePhoneNumberDigitsOnly == null) {
      return null;
    }
    String formattedPhoneNumber = sourcePhoneNumberDigitsOnly.replaceAll("[^0-9]", "");
    if (formattedPhoneNumber.length() != 10) {
      return formattedPhoneNumber;
    }
    return String.format("(%s) %s-%s", formattedPhoneNumber.substring(0, 3),
        formattedPhoneNumber.substring(3, 6), formattedPhoneNumber.substring(6, 10));
  }


  /**
   * Fractional values keep only their significant decimals, e.g. 2.50 gives 2.5, while whole
   * values lose their scale, e.g. 3.00 gives 3. Null throws.
   */
  public static String formatRebatePercentForDisplay(BigDecimal rebatePercent) {
    if (rebatePercent == null) {
      throw new IllegalArgumentException();
    }
    String rebatePercentFormatted;
    if (rebatePercent.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 1) {
      rebatePercentFormatted = rebatePercent.stripTrailingZeros().toString();
    } else {
      rebatePercentFormatted = String.valueOf(rebatePercent.intValue());
    }
    return rebatePercentFormatted;
  }


  public static int getFullScreenWidth(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    return size.x;
  }


  /**
   * This and the following width getters return dimension resources as whole pixels for the
   * current screen density.
   */
  public static int getGiftCardGroupImageWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.gift_card_group_image_width);
  }


  public static int getListRowImageLargeWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.list_row_image_width_large);
  }


  public static int getListRowImageWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.list_row_image_width);
  }


  public static int getMerchantGroupImageWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.merchant_group_image_width);
  }


  public static int getMerchantImageWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.merchant_image_width);
  }


  /**
   * densityDpi is the dots-per-inch value, such as 160 or 480, not the scale factor.
   */
  public static int getPixelDensity(Context context) {
    return context.getResources().getDisplayMetrics().densityDpi;
  }


  public static int getProfileImageWidth(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.profile_image_width);
  }


  /**
   * Reads the file twice: first only the bounds, then the pixels at the computed power-of-two
   * sample size. If the file can't be decoded, outWidth and outHeight are -1 and decodeFile
   * returns null.
   */
  public static Bitmap getScaledBitmap(String imageFilePath, int maxWidth, int maxHeight) {
    // determine what the sample size needs to be
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true; // this will make it so we are only reading the bounds of the image
    BitmapFactory.decodeFile(imageFilePath, options); // read the bounds of the image
    int inSampleSize = UiUtils.calculateBitmapInSampleSize(
        options.outWidth, options.outHeight, maxWidth, maxHeight);

    // now create the bitmap with the sample size calculated so we aren't loading the entire image
    options.inJustDecodeBounds = false; // this will make it so we are actually reading the pixels of the image
    options.inSampleSize = inSampleSize;
    return BitmapFactory.decodeFile(imageFilePath, options);
  }


  public static void hideSoftKeyboard(View view) {
    if (view == null) {
      throw new IllegalArgumentException();
    }
    InputMethodManager inputMethodManager =
        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the view's window token, so any view in the same window can close the keyboard; flag 0
    // adds no extra hide conditions.
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }


  public static void printSavedImageDimensions(String imageFilePath) {
    Timber.d("printSavedImageDimensions imagePath: %s", imageFilePath);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the bounds are decoded here, so no pixel memory is allocated.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imageFilePath, options); // read the bounds of the image
    Timber.d("printSavedImageDimensions width: %s height: %s", options.outWidth, options.outHeight);
  }


  public static void printScreenDimensionsDp(Context context) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Pixels divided by the density scale give dp, e.g. 1080 px at density 3.0 is 360 dp.
    float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
    float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
    Log.d("UiUtils", "screen width: " + screenWidthDp + "dp screen height: " + screenHeightDp);
  }


  public static int resolveColorAttr(Context context, int colorAttrId){
    TypedValue value = resolveThemeAttr(context, colorAttrId);
    int colorRes = value.resourceId;
    // A resourceId of 0 means the attribute resolved to an inline color, which is held in data.
    // Otherwise the referenced color resource is loaded.
    if(colorRes==0){
      return value.data;
    }
    return ContextCompat.getColor(context, colorRes);
  }


  public static TypedValue resolveThemeAttr(Context context, int attrView) {
    Resources.Theme theme = context.getTheme();
    TypedValue value = new TypedValue();
    // Passing true follows resource references through to the final value.
    theme.resolveAttribute(attrView, value, true);
    return value;
  }


  public static void showSoftKeyboard(View view) {
    if (view == null) {
      throw new IllegalArgumentException();
    }
    // Focus is requested first because the input method attaches to the focused view;
    // SHOW_IMPLICIT marks the request as not made directly by the user.
    if (!view.hasFocus()) {
      view.requestFocus();
    }
    InputMethodManager inputMethodManager =
        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }


  public static void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
  }


  /**
   * Returns true only when the raw style resource is found and the map accepts it. A missing
   * resource or a rejected style is logged and returns false, and null arguments throw.
   */
  public static boolean styleGoogleMap(Context context, GoogleMap googleMap) {
    if (context == null || googleMap == null) {
      throw new IllegalArgumentException();
    }
    boolean success = false;
    try {
      // Customize the styling of the base map using a JSON object defined in a raw resource file.
      MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style);
      success = googleMap.setMapStyle(mapStyleOptions);
      if (!success) {
        Timber.tag("UiUtils.styleGoogleMap").e("Style parsing failed.");
      }
    } catch (Resources.NotFoundException e) {
      Timber.tag("UiUtils.styleGoogleMap").e(e, "Can't find style.");
    }
    return success;
  }


  /**
   * The full path is appended directly after the host with no separator added; null or empty input
   * gives null.
   */
  public static String buildImageUrl(String fullImagePath) {
    if (TextUtils.isEmpty(fullImagePath)) {
      return null;
    } else {
      return "https" + "://" + Environment.getInstance().getImagePath() + fullImagePath;
    }
  }
}
