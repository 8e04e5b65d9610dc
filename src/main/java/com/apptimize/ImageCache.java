/*
 * Resolves the image URIs referenced by screen configurations, fetches each missing image and
 * caches it as a Drawable. resolveUris runs every ValueElement whose key has a serializer through
 * that scheme's converter, and each converter writes into one shared PlaceholderResolver that
 * collects the URIs. scheduleRequests then starts each fetch according to the URI scheme. Results
 * come back through deliverBitmap or handleResponse, which call storeBitmap. finishRequest posts a
 * RequestCompletedTask once nothing is pending, and only for the newest request id. The maps, the
 * pending set and the counter are changed inside synchronized methods.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/** Implementation of interface SyncedComponent.
 *  Loads the images referenced by screen configurations and caches them as drawables. */
public class ImageCache implements Dispatcher, SyncedComponent {

    private static final String[] strings;

    // Decodes the string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // The same per-position XOR as the other string tables, with masks repeating every
            // five characters.
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            strings[index] = new String(chars).intern();
        }
    }

    private static final Set<String> schemes;

    static {
        // The supported schemes are fixed at class load; the constructor creates one serializer
        // per entry, and isSupportedScheme tests membership.
        schemes = Collections.unmodifiableSet(new SchemeSet());
    }

    public static boolean isSupportedScheme(String scheme) {
        return schemes.contains(scheme);
    }

    static final String logTag = ImageCache.class.getSimpleName();

    private final Context appContext;
    private final ViewTaskQueue taskQueue;
    final EvalContext dispatcher;

    Map<URI, Drawable> drawablesByUri = new HashMap<URI, Drawable>();
    /**
     * Keys are weak, so this reverse map does not keep a drawable alive by itself; an entry stays
     * as long as drawablesByUri still refers to that drawable.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<Drawable, URI>();
    /**
     * URIs that the current request still waits for; scheduleRequests clears it each time, and
     * finishRequest completes only when it is empty.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Records the request id that was current when the listener was asked for a URI, so
     * handleResponse can route the reply; scheduleRequests does not clear it.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    /**
     * Concurrent map; scheduleRequests clears it, so only the newest request's callback list is
     * kept.
     */
    Map<Integer, List<Runnable>> callbacksByRequest = new ConcurrentHashMap<Integer, List<Runnable>>();

    ImageListener listener;
    EventBridge uriPoller;
    EventBridge fetcher;

    final DiskCache diskCache = new DiskCache(this);
    final Downloader downloader;
    /**
     * Incremented by each scheduleRequests call; an id other than the current value is ignored by
     * finishRequest.
     */
    private int requestCounter = 0;

    public ImageCache(Context context, ViewTaskQueue taskQueue, ExecutorService downloadExec,
                      Connectivity connectivity, EvalContext dispatcher) {
        // Holding the application context stops the cache from keeping a shorter-lived context,
        // such as an Activity, alive.
        appContext = context.getApplicationContext();
        this.taskQueue = taskQueue;
        this.dispatcher = dispatcher;

        MethodBinder pollerBinder = new MethodBinder(this);
        MethodBinder fetcherBinder = new MethodBinder(this);
        try {
            pollerBinder.registerMethod(strings[20],
                    ImageCache.class.getDeclaredMethod("", String.class));
            fetcherBinder.registerMethod(strings[21],
                    ImageCache.class.getDeclaredMethod("", String.class));
        } catch (NoSuchMethodException e) {
            // If a method lookup fails, the error is logged and both binders are still bound
            // below.
            Logger.errorAlwaysWithThrowable(logTag, strings[19], e);
        }
        uriPoller = pollerBinder.bind(dispatcher.getSyncRegistry());
        fetcher = fetcherBinder.bind(dispatcher.getSyncRegistry());

        downloader = new Downloader(new ImageCacheCallback(this), context, downloadExec, connectivity, diskCache);

        // Every scheme's serializer is built on the same store, so resolveUris gathers the URIs
        // from all schemes in one place.
        store = new PlaceholderResolver(this);
        serializers = new HashMap<String, JsonConverter<?, ?>>();
        for (String scheme : schemes) {
            serializers.put(scheme, SerializerFactory.create(store));
        }
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    Context getContext() {
        return appContext;
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    private void evictUri(String uri) {
        try {
            // A malformed string is logged and otherwise ignored.
            diskCache.retain(new URI(uri));
        } catch (URISyntaxException e) {
            Logger.warningAlwaysWithThrowable(logTag, strings[12], e);
        }
    }

    private void requestUri(String uri) {
        // Must run on the sync registry's thread.
        dispatcher.getSyncRegistry().checkThread();
        URI parsed = null;
        try {
            parsed = new URI(uri);
        } catch (URISyntaxException e) {
            Logger.warningAlwaysWithThrowable(logTag, strings[24], e);
        }
        if (parsed != null) {
            List<URI> historyUris = new LinkedList<URI>();
            historyUris.add(parsed);
            // A single URI is scheduled like a batch, with RequestedImagesCallback as its
            // completion.
            scheduleRequests(historyUris, new RequestedImagesCallback(this));
        }
    }

    @Override
    public long computeChecksum() {
        return 0;
    }

    @Override
    public void start() {
        // Nothing to do
    }

    @Override
    public void stop() {
        // Nothing to do
    }

    @Override
    public void flush() {
        // Nothing to do
    }

    @Override
    public void dispatchBackground(Task task, Runnable callbackOnMain) {
        // The background path loads asynchronously and runs callbackOnMain when the request
        // completes.
        load(task.getScreenConfigs(), callbackOnMain);
    }

    @Override
    public void dispatchMain(Task task, Runnable callbackOnMain) {
        // Loads each bitmap synchronously; at the first URI that returns null it logs and stops,
        // so later URIs are skipped, but the callback still runs.
        for (URI uri : resolveUris(task.getScreenConfigs())) {
            Bitmap bitmap = downloader.loadBitmap(uri);
            if (bitmap != null) {
                storeBitmap(uri, bitmap);
            } else {
                Logger.warningAlways(logTag, String.format(strings[11], uri));
                break;
            }
        }
        callbackOnMain.run();
    }

    private Map<String, JsonConverter<?, ?>> serializers;

    private PlaceholderResolver store;

    public DrawableResolver createDrawableResolver() {
        return new CacheDrawableResolver(this);
    }

    /**
     * Returns true when every resolved URI already has a drawable, including when there are no
     * URIs at all.
     */
    public synchronized boolean isCached(List<ScreenConfig> screenConfigs) {
        for (URI uri : resolveUris(screenConfigs)) {
            if (!drawablesByUri.containsKey(uri)) {
                return false;
            }
        }
        return true;
    }

    public void load(List<ScreenConfig> screenConfigs, Runnable callbackOnMain) {
        List<URI> uris = resolveUris(screenConfigs);

        // With nothing to load, the callback runs at once and requestCounter is left as it was, so
        // a request already in flight stays current.
        if (uris.isEmpty()) {
            callbackOnMain.run();
            return;
        }

        scheduleRequests(uris, callbackOnMain);
    }

    /**
     * The converter's return value is discarded, because its side effect on the shared store is
     * what matters; a value of the wrong JSON type becomes a JSONException that includes the
     * value.
     */
    private static <S, T> void deserializeInto(JsonConverter<S, T> converter, Object o) throws JSONException, ApptimizeException {
        if (converter.getJsonClass().isInstance(o)) {
            converter.fromJson(converter.getJsonClass().cast(o));
        } else {
            throw new JSONException(strings[0] + o);
        }
    }

    private synchronized List<URI> resolveUris(List<ScreenConfig> screenConfigs) {
        List<ElementState> elements = ScreenConfig.collectElements(screenConfigs);

        // The store is cleared first, so only URIs from these configs are returned. A JSON or
        // Apptimize exception ends the loop, so the URIs collected so far are still returned: with
        // three elements where the second throws, only the first element's URIs come back.
        store.clearUris();

        try {
            for (ElementState element : elements) {
                if (element instanceof ValueElement) {
                    ValueElement json = (ValueElement) element;
                    //noinspection unchecked
                    if (serializers.containsKey(json.getKey())) {
                        deserializeInto((JsonConverter<Object, Object>) serializers.get(json.getKey()), json.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warningAlwaysWithThrowable(logTag, strings[22], e);
        } catch (ApptimizeException e) {
            Logger.warningAlwaysWithThrowable(logTag, strings[23], e);
        }

        return store.getUris();
    }

    private synchronized void scheduleRequests(List<URI> uris, Runnable callbackOnMain) {
        requestCounter += 1;
        // Clearing the pending set and the callbacks, together with the new counter value,
        // abandons any earlier request; its later deliveries still cache images but finish
        // nothing.
        pendingUris.clear();
        callbacksByRequest.clear();
        for (URI uri : uris) {
            // URIs that are already cached are skipped and never become pending.
            if (!drawablesByUri.containsKey(uri)) {
                Logger.debugAlways(logTag, strings[18] + uri);
                pendingUris.add(uri);

                String scheme = uri.getScheme();
                if (scheme.equals(strings[15])) {
                    // With no listener, the URI stays in pendingUris and no request is sent for
                    // it.
                    if (listener != null) {
                        requestIds.put(uri, requestCounter);
                        listener.requestImage(uri);
                    }

                } else if (scheme.equals(strings[14]) || scheme.equals(strings[13])) {
                    // The request id goes to the downloader so that its result can be matched to
                    // this request in deliverBitmap.
                    downloader.download(uri, requestCounter);

                } else if (scheme.equals(strings[16])) {
                    // URIs of this scheme are not fetched; they are simply taken off the pending
                    // set.
                    pendingUris.remove(uri);

                } else {
                    // A URI with an unrecognised scheme is logged and stays pending.
                    Logger.warningAlways(logTag, strings[17] + uri);
                }
            }
        }
        // The callback is registered before finishRequest runs. If nothing ended up pending (for
        // example, every URI was already cached), the completion task is posted right away.
        callbacksByRequest.put(requestCounter, new ArrayList<Runnable>());
        callbacksByRequest.get(requestCounter).add(callbackOnMain);
        finishRequest(requestCounter);
    }

    private synchronized void finishRequest(final int id) {
        // Stale ids are ignored: if request 3 was superseded by request 4, a late finishRequest(3)
        // does nothing.
        if (id != requestCounter) {
            return;
        }
        if (pendingUris.isEmpty()) {
            taskQueue.post(new RequestCompletedTask(this, id));
            diskCache.update();
        }
    }

    /**
     * Caches the drawable under both mappings and clears the URI from pending, but does not finish
     * the request; callers that need completion call finishRequest afterwards.
     */
    private synchronized void storeBitmap(URI uri, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        diskCache.retain(uri);
        drawablesByUri.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }

    /**
     * The bitmap is cached even when requestId is stale; only the completion check depends on the
     * id being current.
     */
    synchronized final void deliverBitmap(URI uri, Bitmap result, int requestId) {
        Logger.infoAlways(logTag, strings[1] + uri);

        storeBitmap(uri, result);
        finishRequest(requestId);
    }

    /**
     * Data without the expected prefix raises an IOException; otherwise the text after a
     * fixed-length header is decoded with Encoder.decode.
     */
    private byte[] decodeDataUri(String data) throws IOException {
        if (!data.startsWith(strings[8])) {
            throw new IOException(strings[10] + data);
        }

        return Encoder.decode(data.substring(strings[9].length()));
    }

    public void handleResponse(JSONObject data) {
        try {
            byte[] imageBytes = decodeDataUri(data.getString(strings[6]));

            // BitmapFactory returns null for bytes it cannot decode, and that null is passed on as
            // the result.
            Bitmap result = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            URI uri = new URI(data.getString(strings[5]));
            // The bytes go to the disk cache before routing, so a response with no recorded
            // request id is still stored on disk.
            diskCache.store(uri, imageBytes);
            if (requestIds.containsKey(uri)) {
                deliverBitmap(uri, result, requestIds.get(uri));
            } else {
                Logger.infoAlways(logTag, strings[2] + uri);
            }
        } catch (JSONException e) {
            Logger.infoAlwaysWithThrowable(logTag, strings[4], e);
        } catch (IOException e) {
            Logger.infoAlwaysWithThrowable(logTag, strings[7], e);
        } catch (URISyntaxException e) {
            Logger.infoAlwaysWithThrowable(logTag, strings[3], e);
        }
    }
}
