/*
 * Stores two untyped slots, response and error, whose contents depend on the constructor used;
 * each interface method casts them back to the types its matching constructor stored. With a
 * BitmapPool and ResourceEncoder it rewraps and encodes bitmaps. With a zzct and key, zzt looks up
 * a string through caches on zzal and a content provider. With a TransitionValuesMaps and key,
 * zza(zzap) records values under that key. Calling a method on an instance built by a different
 * constructor throws ClassCastException.
 */
package retrofit2.adapter.rxjava2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import androidx.transition.TransitionValuesMaps;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.google.android.gms.common.config.GservicesValue;
import com.google.android.gms.common.config.zza;
import com.google.android.gms.common.config.zzb;
import com.google.android.gms.common.config.zzc;
import com.google.android.gms.common.config.zze;
import com.google.android.gms.internal.gtm.zzct;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzbf;
import com.google.android.gms.internal.vision.zzal;
import com.google.android.gms.internal.vision.zzao;
import com.google.android.gms.internal.vision.zzaw;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Response;

public class Result<T> implements ResourceEncoder, zzbf, zzaw {
    public Object response;
    public Object error;

    public Result(Response response, Throwable error) {
        this.response = response;
        this.error = error;
    }

    public Result(BitmapPool bitmapPool, ResourceEncoder resourceEncoder) {
        this.response = bitmapPool;
        this.error = resourceEncoder;
    }

    public Result(TransitionValuesMaps transitionValuesMaps, String key) {
        this.response = transitionValuesMaps;
        this.error = key;
    }

    public Result() {
        this.response = new ArrayList();
        this.error = new HashMap();
    }

    public Result(zzct contextHolder, String key) {
        this.response = contextHolder;
        this.error = key;
    }

    /**
     * The order is swapped here: the GservicesValue goes into error and the value into response.
     */
    public Result(GservicesValue gservicesValue, Object value) {
        this.error = gservicesValue;
        this.response = value;
    }

    /**
     * Each zza factory wraps configValue and the key in the GservicesValue type chosen by argument
     * type, and stores value (boxed if primitive) as response.
     */
    public static Result zza(String key, boolean value, boolean configValue) {
        return new Result<>(new zza(key, Boolean.valueOf(configValue)), Boolean.valueOf(value));
    }

    public static Result zza(String key, long value, long configValue) {
        return new Result<>(new zzb(key, Long.valueOf(configValue)), Long.valueOf(value));
    }

    public static Result zza(String key, int value, int configValue) {
        return new Result<>(new zzc(key, Integer.valueOf(configValue)), Integer.valueOf(value));
    }

    public static Result zza(String key, String value, String configValue) {
        return new Result<>(new zze(key, configValue), value);
    }

    /**
     * Returns the string for the key held in error, or null. The cache checks run under the zzal
     * class lock, but the single-key provider query runs after the lock is released.
     */
    @Override // com.google.android.gms.internal.vision.zzaw
    public Object zzt() {
        zzct contextHolder = (zzct) this.response;
        String key = (String) this.error;
        ContentResolver contentResolver = ((Context) contextHolder.zzacj).getContentResolver();
        Uri uri = zzal.CONTENT_URI;
        Object cacheVersion;
        synchronized (zzal.class) {
            // The first call creates the key map, clears zzew, makes a new zzfc token and
            // registers a zzao observer on CONTENT_URI including descendants. Later calls clear
            // every cache map and replace the token only when zzew was true, resetting it
            // atomically.
            if (zzal.zzex == null) {
                zzal.zzew.set(false);
                zzal.zzex = new HashMap<>();
                zzal.zzfc = new Object();
                zzal.zzfd = false;
                contentResolver.registerContentObserver(zzal.CONTENT_URI, true, new zzao());
            } else if (zzal.zzew.getAndSet(false)) {
                zzal.zzex.clear();
                zzal.zzey.clear();
                zzal.zzez.clear();
                zzal.zzfa.clear();
                zzal.zzfb.clear();
                zzal.zzfc = new Object();
                zzal.zzfd = false;
            }
            cacheVersion = zzal.zzfc;
            // The hit is decided by containsKey rather than get, so a key stored with null counts
            // as a known miss and returns null without a query.
            if (zzal.zzex.containsKey(key)) {
                String cachedValue = zzal.zzex.get(key);
                return cachedValue != null ? cachedValue : null;
            }
            // Keys starting with a zzfe prefix are answered by one bulk query that loads column 0
            // to column 1 for every prefix. Once zzfd is set and the map is non-empty, an unknown
            // prefixed key returns null without querying again.
            String[] prefixes = zzal.zzfe;
            int length = prefixes.length;
            for (int i = 0; i < length; i++) {
                if (key.startsWith(prefixes[i])) {
                    if (zzal.zzfd) {
                        if (!zzal.zzex.isEmpty()) {
                            return null;
                        }
                    }
                    // Load every value under the known prefixes in one query
                    Cursor prefixCursor = contentResolver.query(zzal.zzet, null, null, zzal.zzfe, null);
                    TreeMap values = new TreeMap();
                    if (prefixCursor != null) {
                        try {
                            while (prefixCursor.moveToNext()) {
                                values.put(prefixCursor.getString(0), prefixCursor.getString(1));
                            }
                        } finally {
                            prefixCursor.close();
                        }
                    }
                    zzal.zzex.putAll(values);
                    zzal.zzfd = true;
                    if (!zzal.zzex.containsKey(key)) {
                        return null;
                    }
                    String prefixValue = zzal.zzex.get(key);
                    return prefixValue != null ? prefixValue : null;
                }
            }
        }
        // Other keys query CONTENT_URI with the key as the only selection argument. The result, or
        // null when there is no row, is passed to zzal.zza with the token captured under the lock.
        Cursor cursor = contentResolver.query(zzal.CONTENT_URI, null, null, new String[]{key}, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                zzal.zza(cacheVersion, key, null);
                return null;
            }
            String string = cursor.getString(1);
            if (string != null && string.equals(null)) {
                string = null;
            }
            zzal.zza(cacheVersion, key, string);
            return string != null ? string : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Calls zza() on the stored TransitionValuesMaps, stores transitionValues in the result under
     * the key through zze, marks the key true in its mItemIdValues map, and returns that result.
     */
    @Override // com.google.android.gms.internal.measurement.zzbf
    public TransitionValuesMaps zza(zzap transitionValues) {
        TransitionValuesMaps clonedTransitionValuesMaps = ((TransitionValuesMaps) this.response).zza();
        String key = (String) this.error;
        clonedTransitionValuesMaps.zze(key, transitionValues);
        ((Map) clonedTransitionValuesMaps.mItemIdValues).put(key, true);
        return clonedTransitionValuesMaps;
    }

    @Override // com.bumptech.glide.load.ResourceEncoder
    public EncodeStrategy getEncodeStrategy(Options options) {
        return ((ResourceEncoder) this.error).getEncodeStrategy(options);
    }

    /**
     * obj must be a Resource holding a BitmapDrawable. Its bitmap is rewrapped in a BitmapResource
     * bound to the stored pool, and the stored encoder's result is returned.
     */
    @Override // com.bumptech.glide.load.Encoder
    public boolean encode(Object obj, File file, Options options) {
        return ((ResourceEncoder) this.error).encode(new BitmapResource(((BitmapDrawable) ((Resource) obj).get()).getBitmap(), (BitmapPool) this.response), file, options);
    }
}
