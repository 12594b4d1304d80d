package com.RalriNor.AndroidMobileClient;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzan;
import com.google.android.gms.maps.internal.zzl;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * play-services-maps draws nothing under Robolectric and never hands a map to getMapAsync. This map keeps the camera
 * and the markers a screen adds (its delegates are proxies of the library's own interfaces), moves the camera when
 * asked and then reports the change, as a real map does after its animation. Hand {@link #map} to onMapReady.
 */
final class FakeGoogleMap {
    final GoogleMap map;
    /** Positions of the markers on the map (removed ones are dropped). */
    final List<LatLng> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private zzl cameraListener;
    private zzan longClickListener;

    FakeGoogleMap() {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "zoomIn":
                    return ObjectWrapper.wrap(1f);
                case "zoomOut":
                    return ObjectWrapper.wrap(-1f);
                case "newLatLngZoom":
                    return ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], (Float) a[1], 0, 0));
                case "newLatLngBounds":
                    return ObjectWrapper.wrap(new CameraPosition(((LatLngBounds) a[0]).getCenter(), camera.zoom, 0, 0));
                default:
                    return ObjectWrapper.wrap(camera);
            }
        }));
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, m, a) -> ObjectWrapper.wrap("icon")));
        IUiSettingsDelegate ui = proxy(IUiSettingsDelegate.class, (p, m, a) -> null);
        IProjectionDelegate projection = proxy(IProjectionDelegate.class, (p, m, a) -> {
            // about 4 km from the centre to the far right corner at zoom 14, twice that per zoom level out
            double d = 0.03 * Math.pow(2, 14 - camera.zoom);
            LatLng t = camera.target;
            LatLng sw = new LatLng(t.latitude - d, t.longitude - d);
            LatLng ne = new LatLng(t.latitude + d, t.longitude + d);
            return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne,
                    new LatLngBounds(sw, ne));
        });
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getCameraPosition":
                    return camera;
                case "animateCamera":
                case "moveCamera":
                    moveCamera(ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "addMarker":
                    return marker(((MarkerOptions) a[0]).getPosition());
                case "getUiSettings":
                    return ui;
                case "getProjection":
                    return projection;
                case "setOnCameraChangeListener":
                    cameraListener = (zzl) a[0];
                    return null;
                case "setOnMapLongClickListener":
                    longClickListener = (zzan) a[0];
                    return null;
                default:
                    return defaultValue(m.getReturnType());
            }
        }));
    }

    /** A long press on the map at this place. */
    void longClick(LatLng place) throws Exception {
        longClickListener.onMapLongClick(place);
    }

    private void moveCamera(Object update) {
        if (update instanceof CameraPosition) {
            camera = (CameraPosition) update;
        } else if (update instanceof Float) {
            camera = new CameraPosition(camera.target, camera.zoom + (Float) update, 0, 0);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(camera);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private zzt marker(LatLng position) {
        markers.add(position);
        return proxy(zzt.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getPosition":
                    return position;
                case "remove":
                    markers.remove(position);
                    return null;
                case "zzj":
                    return a == null ? System.identityHashCode(p) : (Object) (p == a[0]);
                default:
                    return defaultValue(m.getReturnType());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "asBinder":
                    return null;
                case "equals":
                    return p == a[0];
                case "hashCode":
                    return System.identityHashCode(p);
                case "toString":
                    return type.getSimpleName();
                default:
                    return handler.invoke(p, m, a);
            }
        });
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
