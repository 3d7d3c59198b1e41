/*
 * Uses four untyped fields for several unrelated jobs, chosen by the constructor, so each field
 * must be cast to whatever that constructor stored. The int constructor with 1 builds a graph in a
 * SimpleArrayMap and a pool of reusable lists; any other int builds four empty maps. The
 * two-argument constructor makes a child scope: zzd and zzh search this scope's map and then the
 * parent chain, zze and zzg store or remove values, and zzb and zzc pass values to Jobs.zza
 * together with this scope. The Throwable constructor captures the message, class name, trimmed
 * frames and, recursively, the cause chain.
 */
package androidx.transition;

import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools$Pool;
import androidx.core.util.Pools$SimplePool;

import com.bumptech.glide.load.engine.Jobs;
import com.bumptech.glide.provider.ImageHeaderParserRegistry;
import com.google.android.gms.internal.measurement.zzae;
import com.google.android.gms.internal.measurement.zzag;
import com.google.android.gms.internal.measurement.zzap;
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;
import com.octo.android.robospice.request.RequestProcessorListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ConnectionPool;

public class TransitionValuesMaps {
    public Object mViewValues;
    public final Object mIdValues;
    public final Object mItemIdValues;
    public final Object mNameValues;

    public TransitionValuesMaps(TransitionValuesMaps transitionValuesMaps, Jobs jobs) {
        this.mIdValues = new HashMap();
        this.mItemIdValues = new HashMap();
        this.mViewValues = transitionValuesMaps;
        this.mNameValues = jobs;
    }

    /**
     * Adds obj with a null edge list only if it is absent, so a repeated add keeps the node's
     * existing list.
     */
    public void addNode(Object obj) {
        boolean z;
        if (((SimpleArrayMap) this.mNameValues).indexOfKey(obj) >= 0) {
            z = true;
        } else {
            z = false;
        }
        if (!z) {
            ((SimpleArrayMap) this.mNameValues).put(obj, null);
        }
    }

    /**
     * Depth-first post-order walk: each node is appended to arrayList only after every node in its
     * mapped list, so dependencies come first. hashSet holds the nodes on the current path, and
     * meeting one of them again means a cycle. Example: A maps to [B] and B to [C]; starting at A
     * gives [C, B, A].
     */
    public void dfs(Object obj, ArrayList arrayList, HashSet hashSet) {
        // Nodes already emitted are skipped, so a shared dependency appears only once.
        if (arrayList.contains(obj)) {
            return;
        }
        if (!hashSet.contains(obj)) {
            hashSet.add(obj);
            ArrayList arrayList2 = (ArrayList) ((SimpleArrayMap) this.mNameValues).get(obj);
            if (arrayList2 != null) {
                int size = arrayList2.size();
                for (int i = 0; i < size; i++) {
                    dfs(arrayList2.get(i), arrayList, hashSet);
                }
            }
            hashSet.remove(obj);
            arrayList.add(obj);
            return;
        }
        throw new RuntimeException("This graph contains cyclic dependencies");
    }

    public ArrayList getEmptyList() {
        // Takes a list from the pool if one is available and allocates a new one otherwise;
        // callers return it through poolList.
        ArrayList arrayList = (ArrayList) ((Pools$Pool) this.mViewValues).acquire();
        if (arrayList == null) {
            return new ArrayList();
        }
        return arrayList;
    }

    public void poolList(ArrayList arrayList) {
        // The list is cleared before release so that a later getEmptyList caller receives it
        // empty.
        arrayList.clear();
        ((Pools$Pool) this.mViewValues).release(arrayList);
    }

    /**
     * Creates a child scope whose parent is this one and which shares the same Jobs.
     */
    public TransitionValuesMaps zza() {
        return new TransitionValuesMaps(this, (Jobs) this.mNameValues);
    }

    public zzap zzb(zzap value) {
        return ((Jobs) this.mNameValues).zza(this, value);
    }

    /**
     * Evaluates the element at each index the array's iterator yields, in order, and returns the
     * last result. It starts from zzap.zzf, so an empty array returns that value, and it stops at
     * the first zzag result.
     */
    public zzap zzc(zzae array) {
        zzap result = zzap.zzf;
        Iterator iterator = array.zzk();
        while (iterator.hasNext()) {
            result = ((Jobs) this.mNameValues).zza(this, array.zze(((Integer) iterator.next()).intValue()));
            if (result instanceof zzag) {
                break;
            }
        }
        return result;
    }

    /**
     * Checks this scope first and then each parent in turn, so a local value shadows the parents'.
     * Throws IllegalArgumentException when no scope in the chain holds the name.
     */
    public zzap zzd(String str) {
        if (((Map) this.mIdValues).containsKey(str)) {
            return (zzap) ((Map) this.mIdValues).get(str);
        }
        TransitionValuesMaps transitionValuesMaps = (TransitionValuesMaps) this.mViewValues;
        if (transitionValuesMaps != null) {
            return transitionValuesMaps.zzd(str);
        }
        throw new IllegalArgumentException(String.format("%s is not defined", str));
    }

    /**
     * Changes this scope only; names present in mItemIdValues are left as they are, and a null
     * value deletes the local entry instead of storing null.
     */
    public void zze(String str, zzap value) {
        if (((Map) this.mItemIdValues).containsKey(str)) {
            return;
        }
        if (value == null) {
            ((Map) this.mIdValues).remove(str);
        } else {
            ((Map) this.mIdValues).put(str, value);
        }
    }

    /**
     * Writes to the nearest scope that already holds the name, and otherwise acts like zze on this
     * scope. Example: the parent holds x and the child calls zzg("x", v), so the parent's x
     * becomes v, whereas zze would have created a local x.
     */
    public void zzg(String str, zzap value) {
        if (!((Map) this.mIdValues).containsKey(str) && ((TransitionValuesMaps) this.mViewValues) != null && ((TransitionValuesMaps) this.mViewValues).zzh(str)) {
            ((TransitionValuesMaps) this.mViewValues).zzg(str, value);
        } else if (((Map) this.mItemIdValues).containsKey(str)) {
        } else {
            if (value == null) {
                ((Map) this.mIdValues).remove(str);
            } else {
                ((Map) this.mIdValues).put(str, value);
            }
        }
    }

    /**
     * True if this scope or any ancestor holds the name.
     */
    public boolean zzh(String str) {
        if (((Map) this.mIdValues).containsKey(str)) {
            return true;
        }
        TransitionValuesMaps transitionValuesMaps = (TransitionValuesMaps) this.mViewValues;
        if (transitionValuesMaps != null) {
            return transitionValuesMaps.zzh(str);
        }
        return false;
    }

    /**
     * Only the value 1 selects the graph layout; every other value, including 0, builds the four
     * maps.
     */
    public TransitionValuesMaps(int i) {
        if (i != 1) {
            this.mViewValues = new ArrayMap();
            this.mIdValues = new SparseArray();
            this.mItemIdValues = new LongSparseArray();
            this.mNameValues = new ArrayMap();
            return;
        }
        this.mViewValues = new Pools$SimplePool(10);
        this.mNameValues = new SimpleArrayMap();
        this.mIdValues = new ArrayList();
        this.mItemIdValues = new HashSet();
    }

    /**
     * Each non-null cause becomes a nested instance in mItemIdValues, so the whole cause chain is
     * captured, and the recursion ends at the first null cause.
     */
    public TransitionValuesMaps(Throwable th, StackTraceTrimmingStrategy stackTraceTrimmingStrategy) {
        this.mViewValues = th.getLocalizedMessage();
        this.mNameValues = th.getClass().getName();
        this.mIdValues = stackTraceTrimmingStrategy.getTrimmedStackTrace(th.getStackTrace());
        Throwable cause = th.getCause();
        this.mItemIdValues = cause != null ? new TransitionValuesMaps(cause, stackTraceTrimmingStrategy) : null;
    }

    /**
     * Stores the three given objects, and mViewValues stays null.
     */
    public TransitionValuesMaps(RequestProcessorListener requestProcessorListener, ConnectionPool connectionPool, ImageHeaderParserRegistry imageHeaderParserRegistry) {
        this.mNameValues = requestProcessorListener;
        this.mIdValues = connectionPool;
        this.mItemIdValues = imageHeaderParserRegistry;
    }
}
