/*
 * Extends the SDK incident with a local review state and the time it was first cached; both are
 * written to parcels after the parent's fields and both count in equality.
 */
package com.jalteren.trafficlights.incidents;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;

import java.util.Date;

public class LocalIncident extends XDIncident implements Parcelable
{
    public IncidentState state;
    long pendingStartTime;

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<LocalIncident> CREATOR = new Parcelable.Creator()
    {
        public LocalIncident createFromParcel(Parcel in)
        {
            return new LocalIncident(in);
        }

        public LocalIncident[] newArray(int size)
        {
            return new LocalIncident[size];
        }
    };

    /**
     * Uses -1 as pendingStartTime, as the merge in CachedIncidentsManager does for the copies it
     * returns.
     */
    public LocalIncident(IncidentState state, Incident source)
    {
        this(state, -1, source);
    }

    public LocalIncident(IncidentState state, long pendingStartTime, Incident source)
    {
        super(source);
        this.state = state;
        this.pendingStartTime = pendingStartTime;
    }

    public LocalIncident(Parcel in)
    {
        super(in);
        // Reads the fields back in the exact order writeToParcel writes them; the state is rebuilt
        // from its ordinal.
        this.state = IncidentState.values()[in.readInt()];
        this.pendingStartTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeInt(state.ordinal());
        dest.writeLong(pendingStartTime);
    }

    @Override
    public Date getStartTime()
    {
        // A Pending incident without a server start time reports the time it was first cached; for
        // example, pendingStartTime 1000 gives new Date(1000).
        if (this.state == IncidentState.Pending && super.getStartTime() == null) {
            return new Date(pendingStartTime);
        } else {
            return super.getStartTime();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocalIncident that = (LocalIncident) o;

        // The same incident in a different state, or with a different first-cached time, is not
        // equal.
        return pendingStartTime == that.pendingStartTime && state == that.state;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + state.hashCode();
        // Folds the long into an int the same way Long.hashCode does.
        result = 31 * result + (int) (pendingStartTime ^ (pendingStartTime >>> 32));
        return result;
    }
}
