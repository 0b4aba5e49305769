/*
 * Builds and runs a map view that assembles its layers through the nested factory a_2 and swaps
 * them as the map type, the custom style and the feature toggles change. The static a(...) creates
 * the shared request and style objects, prepares styles through bd.o.a, and then calls the private
 * constructor, which wires the helpers in dependency order. Layers are kept in s, t, u_2 and v.
 * Each is built through k when its feature is turned on, and the same instance is passed to b(...)
 * and cleared when it is turned off. The map type in z and the style string in G feed H(), which
 * rebuilds the base layer only when the label key or base style it derives has changed. Click
 * listeners are kept in q and r and reached through i.
 */
package com.google.android.m4b.maps.al;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.m4b.maps.ag.z;
import com.google.android.m4b.maps.av.aa;
import com.google.android.m4b.maps.av.ae;
import com.google.android.m4b.maps.av.ap;
import com.google.android.m4b.maps.bd.ag;
import com.google.android.m4b.maps.bd.aj;
import com.google.android.m4b.maps.bd.ao;
import com.google.android.m4b.maps.bd.as;
import com.google.android.m4b.maps.bd.v;
import com.google.android.m4b.maps.bl.ab;
import com.google.android.m4b.maps.bl.ai;
import com.google.android.m4b.maps.bl.au;
import com.google.android.m4b.maps.bl.az;
import com.google.android.m4b.maps.bl.bc;
import com.google.android.m4b.maps.bl.bg;
import com.google.android.m4b.maps.bl.bi;
import com.google.android.m4b.maps.bl.bj;
import com.google.android.m4b.maps.bl.bu;
import com.google.android.m4b.maps.bl.bw;
import com.google.android.m4b.maps.bl.w;
import com.google.android.m4b.maps.bl.y;
import com.google.android.m4b.maps.listeners.av;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.PointOfInterest;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public class u extends ao implements t {
    private static final String a = u.class.getSimpleName();

    /**
     * Creates the tile layers that are added to the map.
     */
    static class a_2 {
        final ai a;
        final com.google.android.m4b.maps.bc.g b;
        final String c;
        /**
         * c is the style string given to the static a(...). u.b applies it to what the
         * three-argument a, the baseTile variant and c(Resources) build; the other builders leave
         * it off. d is read only in b(Resources), for d.e().
         */
        final com.google.android.m4b.maps.al.g d;

        a_2(ai config, com.google.android.m4b.maps.bc.g tileRequestManager,
                String styleKey, com.google.android.m4b.maps.al.g styleLoader) {
            a = config;
            b = tileRequestManager;
            c = styleKey;
            d = styleLoader;
        }

        /**
         * Uses l.b and applies no style string; b(ae, Resources) passes the same arguments to l.a
         * instead.
         */
        public com.google.android.m4b.maps.bd.l a(ae style, Resources resources) {
            return com.google.android.m4b.maps.bd.l.b(style, resources, a, b);
        }

        public com.google.android.m4b.maps.bd.l a(ae style, Resources resources, String styleKey) {
            // A style key may only come with ae.a; any other style with a non-null key fails this
            // check before anything is built.
            com.google.android.m4b.maps.ae.d_2.b(styleKey == null
                    || style == ae.a,
                    "Invalid attempt to add styling to non-BASE tiles.");
            com.google.android.m4b.maps.bd.l tile = com.google.android.m4b.maps.bd.l.a(style, resources, a, b, styleKey);
            u.b(tile, c);
            return tile;
        }

        public com.google.android.m4b.maps.bd.l a(Resources resources) {
            return c(resources);
        }

        public as b(Resources resources) {
            // The result is cast to as so that u.b(boolean) can keep it in v and later call v.p()
            // on it.
            return (as) com.google.android.m4b.maps.bd.l.a(resources, d.e(), a, b);
        }

        public com.google.android.m4b.maps.bd.l a(com.google.android.m4b.maps.bd.l baseTile, Resources resources,
                String labelStyle) {
            // Reuses baseTile.k() and always builds with ae.a, so c(boolean) passes D() here to
            // get a layer keyed by labelStyle that matches the current base.
            com.google.android.m4b.maps.bd.l tile = com.google.android.m4b.maps.bd.l.a(
                    baseTile.k(), ae.a, resources, a, b, labelStyle);
            u.b(tile, c);
            return tile;
        }

        public com.google.android.m4b.maps.bd.l b(ae style, Resources resources) {
            return com.google.android.m4b.maps.bd.l.a(style, resources, a, b);
        }

        public com.google.android.m4b.maps.bd.m c(Resources resources) {
            // Always uses ae.f and then applies c, unlike a(ae, Resources), b(ae, Resources) and
            // b(Resources), which skip u.b.
            com.google.android.m4b.maps.bd.m tile = com.google.android.m4b.maps.bd.l.a(
                    resources, ae.f, a, b);
            u.b(tile, c);
            return tile;
        }
    }

    /**
     * i forwards to whichever of q and r is set, and F() registers i only while at least one of
     * them is non-null.
     */
    private av q;
    private com.google.android.m4b.maps.c.b_2 r;
    /**
     * Each of s, t, u_2 and v holds one layer built through k while its feature is on and is null
     * while it is off; the owning method passes the held instance to b(...) before clearing it.
     */
    private aj s;
    private aj t;
    private aj u_2;
    private as v;
    /**
     * Map type as last given to a(int). It starts at 1, which falls into the default case (ae.a
     * with NORMAL) and is the only type for which H() uses G.
     */
    private int z = 1;
    /**
     * F and H record the base style and label key last applied by H(), so it can skip rebuilding
     * when neither changed. With these start values, a first H() call with type 1 and no G does
     * nothing.
     */
    private ae F = ae.a;
    /**
     * Style string from a(String); H() reads it only while z is 1.
     */
    private String G = null;
    private String H = null;
    private final Context B;
    private final z C;
    private final ai D;
    private final com.google.android.m4b.maps.bc.f E;
    private final com.google.android.m4b.maps.bc.g p;
    private com.google.android.m4b.maps.ag.f w;
    private final az x;
    private final com.google.android.m4b.maps.bd.p b;
    private final s c;
    private final com.google.android.m4b.maps.bd.r g_5;
    private final k e_5;
    private final com.google.android.m4b.maps.al.c_2 f_5;
    private bu y;
    private final com.google.android.m4b.maps.al.a_2 d;
    private final com.google.android.m4b.maps.al.i m;
    private final com.google.android.m4b.maps.al.h j;
    private final com.google.android.m4b.maps.al.g l_3;
    private final u.a_2 k;
    private ab A;
    private final au o_3;
    private final o n;
    private final ao.b_2 i;
    private final bw h_5;

    /**
     * Builds the request manager, loader, tile manager, style loader and factory. It runs bd.o.a
     * for ae.j when ag.l.a(style) is false, and for the provider's style when a provider is given,
     * before calling the private constructor.
     */
    public static t a(bc mapContext, ScheduledExecutorService executor,
            View grid, bg mapOptions, String style, boolean lite,
            TextView attributionField, com.google.android.m4b.maps.bl.o mapDataSource,
            au lifecycleHandler, ab styleProvider,
            bj viewTracker) {
        Context context = mapContext.c();
        Resources resources = mapContext.d();
        z viewConfig = mapContext.a().a();
        ai mapConfig = mapContext.i();
        com.google.android.m4b.maps.bc.g tileRequestManager = new com.google.android.m4b.maps.bc.g(context, mapConfig,
                mapContext.a(), mapContext.f());
        com.google.android.m4b.maps.bc.f tileRequestFactory = com.google.android.m4b.maps.bc.f.a;
        com.google.android.m4b.maps.al.e.a(mapContext, tileRequestManager, tileRequestFactory);
        com.google.android.m4b.maps.bd.p tileLoader = new com.google.android.m4b.maps.bd.p(mapContext.d());
        com.google.android.m4b.maps.bd.r tileManager = new com.google.android.m4b.maps.bd.r(viewConfig);
        // Bound to the main looper, so anything posted to it runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        com.google.android.m4b.maps.al.g styleLoader = com.google.android.m4b.maps.al.g.a(
                com.google.android.m4b.maps.at.h.a(), handler, lifecycleHandler);
        u.a_2 tileFactory = new u.a_2(mapConfig, tileRequestManager,
                style, styleLoader);

        if (!com.google.android.m4b.maps.ag.l.a(style)) {
            com.google.android.m4b.maps.bd.o.a(ae.j, context, resources, viewConfig, mapConfig,
                    tileRequestFactory, mapContext.b(), null);
        }
        if (styleProvider != null) {
            com.google.android.m4b.maps.bd.o.a(styleProvider.c(), context, resources, viewConfig, mapConfig,
                    tileRequestFactory, mapContext.b(), null);
        }
        return new u(context, resources, tileLoader, tileManager, tileFactory,
                styleLoader, executor, grid, mapOptions, style, lite, attributionField,
                mapDataSource, mapContext.f(), mapContext.b(),
                viewConfig, lifecycleHandler, mapConfig, tileRequestManager, tileRequestFactory,
                styleProvider, viewTracker);
    }

    /**
     * Attaches the string to tile, as a built ap.a_2, only when ag.l.a(style) is false; the
     * factory calls this after building, so the string is applied per layer.
     */
    private static void b(com.google.android.m4b.maps.bd.l tile, String style) {
        if (!com.google.android.m4b.maps.ag.l.a(style)) {
            tile.a(new ap.a_2().a(style).a());
        }
    }

    /**
     * Fields are assigned before the helpers that take them: c before f_5, f_5 before bu and a_2,
     * and g_5 before it is attached to b. Reordering these steps would hand a helper a null field.
     */
    private u(
            Context context,
            Resources resources,
            com.google.android.m4b.maps.bd.p tileLoader,
            com.google.android.m4b.maps.bd.r tileManager,
            u.a_2 tileFactory,
            com.google.android.m4b.maps.al.g styleLoader,
            ScheduledExecutorService executor,
            View grid,
            bg mapOptions,
            String style,
            boolean lite,
            TextView attributionField,
            com.google.android.m4b.maps.bl.o mapDataSource,
            com.google.android.m4b.maps.ag.f touchHandler,
            az capabilities,
            z viewConfig,
            au lifecycleHandler,
            ai mapConfig,
            com.google.android.m4b.maps.bc.g tileRequestManager,
            com.google.android.m4b.maps.bc.f tileRequestFactory,
            ab styleProvider,
            bj viewTracker) {
        super(context, resources, attributionField, mapOptions.e(), mapConfig, tileRequestManager,
                tileRequestFactory, styleProvider);
        this.B = context;
        this.C = viewConfig;
        this.D = mapConfig;
        this.E = tileRequestFactory;
        this.p = tileRequestManager;
        this.w = touchHandler;
        this.x = capabilities;
        this.b = tileLoader;
        this.b.a(67.5F);
        this.c = new s(b, this);
        a(b);
        i(true);
        j(!lite);
        this.g_5 = tileManager;
        this.g_5.a(new com.google.android.m4b.maps.bd.r.b_2() {
        });
        this.b.a(this.g_5);
        this.e_5 = new k(this, executor, tileRequestManager);
        this.f_5 = com.google.android.m4b.maps.al.c_2.a(this, c, w);
        this.y = new bu(this, f_5);
        // bu becomes the accessibility delegate, and dispatchHoverEvent also offers it each hover
        // event before the superclass handles it.
        ViewCompat.setAccessibilityDelegate(this, y);
        Handler handler = new Handler(Looper.getMainLooper());
        this.d =
                new com.google.android.m4b.maps.al.a_2(this, c, handler, viewTracker);
        this.m = new com.google.android.m4b.maps.al.i(this);

        this.j = com.google.android.m4b.maps.al.h.a(this, mapDataSource, lifecycleHandler);
        this.l_3 = styleLoader;
        this.k = tileFactory;
        this.A = styleProvider;
        this.o_3 = lifecycleHandler;
        // When a style string was given, adds an ae.a layer built with no label key; u.b inside
        // the factory still applies the string to it.
        if (!com.google.android.m4b.maps.ag.l.a(style)) {
            a(k.a(ae.a, getResources(), null));
        }
        Executor mapViewExecutor = com.google.android.m4b.maps.ag.h.a();
        this.n = new o(this, grid, mapOptions.a(), false,
                mapViewExecutor, capabilities);

        // a forwards to r and b forwards to q. Each checks its own listener because F() registers
        // this object when only one of them is set. RemoteException is rethrown unchecked as
        // model.n.
        i = new ao.b_2() {

            @Override
            public final void a(com.google.android.m4b.maps.av.c_2 point) {
                if (u.this.r != null) {
                    try {
                        u.this.r.a(point.g());
                    } catch (RemoteException e) {
                        throw new com.google.android.m4b.maps.model.n(e);
                    }
                }
            }

            @Override
            public final void b(com.google.android.m4b.maps.av.c_2 point) {
                if (u.this.q != null) {
                    try {
                        u.this.q.a(point.g());
                    } catch (RemoteException e) {
                        throw new com.google.android.m4b.maps.model.n(e);
                    }
                }
            }

        };
        // Calls the superclass a(boolean, boolean) directly with true, false, which bypasses this
        // class's override and so skips its y.a() call.
        h_5 = new bw(new Runnable() {
            @Override
            public final void run() {
                u.super.a(true, false);
            }
        });

        a(com.google.android.m4b.maps.an.a_2.a(resources) ? com.google.android.m4b.maps.bk.c_2.u
                : com.google.android.m4b.maps.bk.c_2.t);

        a(f_5.c());

        // The cast selects the aj overload of a for e_5.
        a((aj) e_5);
    }

    /**
     * Updates click listener state by adding or removing a listener to actually
     * do the operations.
     */
    private final void F() {
        // Example: clearing q while r is still set keeps i registered; once both are null, null is
        // passed instead.
        if (q == null && r == null) {
            a((ao.b_2) null);
        } else {
            a(i);
        }
    }

    @Override
    public final void a() {
        // Turns the style-loader layer off first, while l_3 and v can still be used, and calls
        // p.c() before the superclass teardown.
        b(false);
        j(false);
        p.c();
        super.a();
    }

    @Override
    public final void b() {
        j.a();
        h_5.a();
    }

    @Override
    public final void a(av listener) {
        this.q = listener;
        F();
    }

    @Override
    public final void a(com.google.android.m4b.maps.c.b_2 listener) {
        r = listener;
        F();
    }

    @Override
    public final void a(t.a_2 listener) {
        if (listener == null) {
            a((ao.a_2) null);
        } else {
            a(new ao.a_2() {
                @Override
                public final boolean a(com.google.android.m4b.maps.av.c_2 point) {
                    return false;
                }

                @Override
                public final boolean b(com.google.android.m4b.maps.av.c_2 point) {
                    return false;
                }
            });
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return y();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return y();
    }

    @Override
    public final ag c() {
        return C().g();
    }

    @Override
    public final View d() {
        return this;
    }

    @Override
    public final bi e() {
        return d;
    }

    @Override
    public final com.google.android.m4b.maps.bl.u.a_2 f() {
        return f_5;
    }

    @Override
    public final y g() {
        return e_5;
    }

    @Override
    public final w.a_2 h() {
        return m;
    }

    @Override
    public final com.google.android.m4b.maps.bl.e i() {
        return l_3;
    }

    @Override
    public final com.google.android.m4b.maps.bl.aj j() {
        return n;
    }

    @Override
    public final boolean a(boolean enabled) {
        // Calling this twice with true keeps the first s, and calling it with false while s is
        // null does nothing. It returns the requested value, not whether a layer exists.
        if (enabled) {
            if (s == null) {
                s = k.a(getResources());
                a(s);
            }
        } else if (s != null) {
            b(s);
            s = null;
        }
        return enabled;
    }

    private final boolean G() {
        // b(boolean) uses this both to skip calls that would not change anything and as its return
        // value.
        return l_3 != null && l_3.d();
    }

    @Override
    public final boolean b(boolean enabled) {
        // Acts only when the requested state differs from G(). Enabling builds v only if l_3.a()
        // returns true, so the method can return false even when asked for true.
        if (l_3 != null && G() != enabled) {
            if (enabled) {
                if (l_3.a()) {
                    u.a_2 factory = k;
                    getContext();
                    v = factory.b(getResources());
                    a((aj) v);
                }
            } else {
                // Disabling clears g_5's listener, removes v, calls v.p() on it and then l_3.b();
                // the value returned is G() as read afterwards.
                g_5.a((com.google.android.m4b.maps.bd.r.a_2) null);
                b(v);
                v.p();
                v = null;
                l_3.b();
            }
        }

        return G();
    }

    @Override
    public final void a(com.google.android.m4b.maps.v.b_2 position) {
        // Both branches end in w(). A null position passes SPOTLIGHT_DIFFTILE to D().a instead of
        // an av.n built from the position.
        if (position != null) {
            D().a(new com.google.android.m4b.maps.av.n(position));
            w();
        } else {
            D().a(aa.a_2.SPOTLIGHT_DIFFTILE);
            w();
        }
    }

    @Override
    public final boolean c(boolean enabled) {
        // The layer is built from D() with the label key H last applied by H(), so it must be
        // rebuilt when H changes; H() does this by turning it off and on.
        if (enabled) {
            if (t == null) {
                String labelKey = H;
                t = k.a(D(), getResources(), labelKey);
                a(t);
            }
        } else if (t != null) {
            b(t);
            t = null;
        }
        return enabled;
    }

    @Override
    public final void a(int mapType) {
        ae style;
        com.google.android.m4b.maps.bd.ab renderMode;

        // An active style provider overrides mapType entirely: its style is used with AMBIENT,
        // whatever number was passed.
        if (A != null && A.a()) {
            style = A.c();
            renderMode = com.google.android.m4b.maps.bd.ab.AMBIENT;
        } else {
            // Example: 3 gives ae.e with TERRAIN and 4 gives ae.d with HYBRID. Type 1 or any
            // unlisted value falls through to ae.a with NORMAL, and 0 leaves style null, so no
            // extra layer is built.
            switch (mapType) {
                case 0:
                    renderMode = com.google.android.m4b.maps.bd.ab.RASTER_ONLY;
                    style = null;
                    break;
                case 2:
                    style = ae.d;
                    renderMode = com.google.android.m4b.maps.bd.ab.RASTER_ONLY;
                    break;
                case 3:
                    style = ae.e;
                    renderMode = com.google.android.m4b.maps.bd.ab.TERRAIN;
                    break;
                case 4:
                    style = ae.d;
                    renderMode = com.google.android.m4b.maps.bd.ab.HYBRID;
                    break;
                default:
                    style = ae.a;
                    renderMode = com.google.android.m4b.maps.bd.ab.NORMAL;
                    break;
            }
        }

        // The previous type layer is removed first, so u_2 never holds more than one.
        if (u_2 != null) {
            b(u_2);
            u_2 = null;
        }
        // ae.a gets no extra layer because H() manages the base layer. A provider's style is built
        // through k.b, which applies no style string; other styles go through k.a(ae, Resources).
        if (style != null && style != ae.a) {
            if (A != null && style == A.c()) {
                u_2 = k.b(style, getResources());
            } else {
                u_2 = k.a(style, getResources());
            }
            a(u_2);
        }

        // z is saved even when the provider overrode the type, so m() can re-run the same number
        // and H() reads it.
        z = mapType;

        a(style, renderMode);
        // H() runs after z is set because both the label key and the base style depend on z; for
        // example, leaving type 1 drops any key taken from G.
        H();
    }

    @Override
    public final void k() {
        com.google.android.m4b.maps.bd.o.c();
    }

    @Override
    public final void a(boolean isActive, boolean animated) {
        y.a();
        super.a(isActive, animated);
    }

    @Override
    public final void a(float x, float y) {
        this.y.a();
        super.a(x, y);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (y.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public final ab l() {
        return A;
    }

    /**
     * Re-applies the current map type when a style provider is set.
     */
    @Override
    public final void m() {
        if (A != null) {
            a(z);
        }
    }

    @Override
    public final void a(final com.google.android.m4b.maps.c.h listener) {
        if (listener == null) {
            C().i().a((com.google.android.m4b.maps.bd.w.a_2) null);
        } else {
            C().i().a(new com.google.android.m4b.maps.bd.w.a_2() {
                @Override
                public final void a(v feature) {
                    com.google.android.m4b.maps.ag.g.d();
                    // Only features of type bi.g produce a callback; any other feature is ignored.
                    // The PointOfInterest takes its latitude from point.d(), its longitude from
                    // point.f(), its name from details.f() and its last argument from
                    // feature.f_().
                    if (feature instanceof com.google.android.m4b.maps.bi.g) {
                        com.google.android.m4b.maps.av.e details = ((com.google.android.m4b.maps.bi.g) feature).m();
                        String name = details.f();
                        com.google.android.m4b.maps.av.c_2 point = details.c();
                        LatLng latLng = new LatLng(point.d(), point.f());
                        PointOfInterest poi = new PointOfInterest(latLng, name, feature.f_());

                        try {
                            listener.a(poi);
                        } catch (RemoteException e) {
                            throw new com.google.android.m4b.maps.model.n(e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void n() {
        super.n();
        o_3.f();
    }

    @Override
    public final void o() {
        super.o();
    }

    @Override
    public final void a(String styleJson) {
        // Stored even when z is not 1. It takes effect once the type returns to 1, because H()
        // reads G only then.
        G = styleJson;
        H();
    }

    private final void H() {
        // The custom style G becomes the label key only for type 1.
        String labelKey = null;
        if (z == 1 && G != null) {
            labelKey = G;
        }

        ae mapStyle = ae.a;
        // Any type other than 1 switches the base style to ae.b when x.c() is true. A key is set
        // only for type 1, where mapStyle stays ae.a, so the k.a check on style keys always passes
        // here.
        if (z != 1 && x.c()) {
            mapStyle = ae.b;
        }

        // Rebuild only when the label key or the style changed.
        if (!com.google.android.m4b.maps.ae.c_2.a(H, labelKey) || F != mapStyle) {
            // H and F are updated before the c(true) call below, which reads H to build the new
            // layer; updating them afterwards would rebuild the layer with the old key.
            H = labelKey;
            F = mapStyle;

            // Prepares the new style and key through bd.o.a before the base layer is built from
            // them.
            com.google.android.m4b.maps.bd.o.a(mapStyle, B, getResources(), C, D, E, x, labelKey);

            a(k.a(mapStyle, getResources(), labelKey));

            // Reload the label layer if it is shown.
            if (t != null) {
                c(false);
                c(true);
            }

            w();
        }
    }

    /**
     * This method and the three below delegate directly to b, the object passed in as tileLoader.
     */
    @Override
    public final void a(float levels) {
        b.b(levels);
    }

    @Override
    public final void b(float levels) {
        b.c(levels);
    }

    @Override
    public final void p() {
        b.e();
    }

    @Override
    public final void a(LatLngBounds bounds) {
        b.a(bounds);
    }
}
