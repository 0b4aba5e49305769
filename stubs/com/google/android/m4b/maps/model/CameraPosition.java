// Stand-in for the m4b maps SDK's CameraPosition (a renderer no registry serves). The tree names target and
// zoom readably and tilt and bearing only as the obfuscated fields c and d, which are kept.
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable {
    public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel in) {
            LatLng target = LatLng.CREATOR.createFromParcel(in);
            return new CameraPosition(target, in.readFloat(), in.readFloat(), in.readFloat());
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };

    public final LatLng target;
    public final float zoom;
    /** Tilt in degrees. */
    public final float c;
    /** Bearing in degrees clockwise from north. */
    public final float d;

    /**
     * Tilt and bearing are stored as given, unlike the Maps SDK, which rejects a tilt outside
     * 0..90 and brings the bearing into 0..360.
     */
    private CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.c = tilt;
        this.d = bearing;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        target.writeToParcel(dest, flags);
        dest.writeFloat(zoom);
        dest.writeFloat(c);
        dest.writeFloat(d);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CameraPosition)) {
            return false;
        }
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target) && Float.compare(zoom, other.zoom) == 0
                && Float.compare(c, other.c) == 0 && Float.compare(d, other.d) == 0;
    }

    @Override
    public int hashCode() {
        return ((target.hashCode() * 31 + Float.hashCode(zoom)) * 31 + Float.hashCode(c)) * 31 + Float.hashCode(d);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + c + ", bearing=" + d + "}";
    }

    /** a(LatLng) target, a(float) zoom, b(float) tilt, c(float) bearing, a() build. */
    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder() {
        }

        public Builder(CameraPosition position) {
            this.target = position.target;
            this.zoom = position.zoom;
            this.tilt = position.c;
            this.bearing = position.d;
        }

        public Builder a(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder b(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition a() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
