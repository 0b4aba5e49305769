/*
 * Adds the serving cell's identity (mcc, mnc, cid, lac) to a stats record, but only when the app
 * holds coarse location permission. On API 17 and later it first searches the telephony manager's
 * cell list for a registered cell. It writes from an LTE, GSM or (on API 18 and later) WCDMA
 * identity and returns at once. When that yields nothing, it falls back to the legacy cell
 * location, which is used only if it is a GSM location; mcc and mnc are then split out of the
 * network operator string. The start and stop hooks do nothing, so every read happens inside
 * addMetrics.
 */
package com.jalteren.sdk.stats;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.jalteren.sdk.device.DeviceIdProvider;
import com.jalteren.sdk.device.AppPermissionChecker;
import com.jalteren.sdk.stats.StatsRecord;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CellInfoCollector extends StatsCollector {
    private static final Logger LOG = LoggerFactory.getLogger(CellInfoCollector.class);

    CellInfoCollector(final Context context, final AppPermissionChecker permissionChecker, final DeviceIdProvider telephonyHelper) {
        super(context, permissionChecker, telephonyHelper);
    }

    @Override
    final void onStart() {
    }

    @Override
    final void onStop() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressWarnings("deprecation")
    @Override
    final public void addMetrics(final StatsRecord record) {
        boolean hasCoarseLocationPermission = permissionChecker.hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        if (!hasCoarseLocationPermission) {
            // Without the permission no cell keys are written at all, not even zeros.
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final List<CellInfo> cellInfos;
            if (this.telephonyHelper.telephonyManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cellInfos = this.telephonyHelper.telephonyManager.getAllCellInfo();
            } else {
                cellInfos = Collections.emptyList();
            }

            CellInfo target = null;

            // prefer a registered LTE cell, otherwise take the first registered one
            if (cellInfos != null) {
                // A registered LTE cell ends the search at once; otherwise the first registered
                // cell of any type is kept. For example, [registered GSM, unregistered LTE,
                // registered WCDMA] picks the GSM cell, and [registered GSM, registered LTE] picks
                // the LTE cell.
                for (CellInfo info : cellInfos) {
                    if (info.isRegistered()) {

                        if (info instanceof CellInfoLte) {
                            target = info;
                            break;
                        }

                        if (target == null) {
                            target = info;
                        }
                    }
                }
            }

            // Each branch returns only after writing. A cell of another type, a WCDMA cell below
            // API 18, or a null identity falls through to the legacy lookup below.
            if (target != null) {
                if (target instanceof CellInfoLte) {
                    final CellInfoLte cellInfoLte = (CellInfoLte) target;
                    final CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

                    if (cellIdentityLte != null) {
                        record.put("mcc", cellIdentityLte.getMcc());
                        record.put("mnc", cellIdentityLte.getMnc());
                        // The LTE cell identity and tracking area code are written under the same
                        // cid and lac keys used for GSM and WCDMA.
                        record.put("cid", cellIdentityLte.getCi());
                        record.put("lac", cellIdentityLte.getTac());

                        return;
                    }
                } else if (target instanceof CellInfoGsm) {

                    final CellInfoGsm cellInfoGsm = (CellInfoGsm) target;
                    final CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();

                    if (cellIdentityGsm != null) {
                        record.put("mcc", cellIdentityGsm.getMcc());
                        record.put("mnc", cellIdentityGsm.getMnc());
                        record.put("cid", cellIdentityGsm.getCid());
                        record.put("lac", cellIdentityGsm.getLac());

                        return;
                    }
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    if (target instanceof CellInfoWcdma) {
                        final CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) target;
                        final CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();

                        if (cellIdentityWcdma != null) {
                            record.put("mcc", cellIdentityWcdma.getMcc());
                            record.put("mnc", cellIdentityWcdma.getMnc());
                            record.put("cid", cellIdentityWcdma.getCid());
                            record.put("lac", cellIdentityWcdma.getLac());

                            return;
                        }
                    }
                }

            }
        }

        // Reached below API 17 and whenever the cell list gave no usable identity; a missing
        // telephony manager or a non-GSM location writes nothing.
        CellLocation cellLocation = this.telephonyHelper.telephonyManager == null
                ? null
                : this.telephonyHelper.telephonyManager.getCellLocation();

        if (cellLocation != null) {

            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;

                final String operator = this.telephonyHelper.getNetworkOperator();

                int mcc = 0;
                int mnc = 0;

                if (!TextUtils.isEmpty(operator)) {
                    // The operator string is split after its third character, with each part
                    // parsed using 0 as the default argument. For example, "310260" yields the
                    // substrings "310" and "260". An empty or null operator leaves both at 0.
                    mcc = ValueConverter.tryParseInt(operator.substring(0, 3), 0);
                }

                if (!TextUtils.isEmpty(operator)) {
                    mnc = ValueConverter.tryParseInt(operator.substring(3), 0);
                }

                final int cid = gsmCellLocation.getCid();
                final int lac = gsmCellLocation.getLac();

                record.put("mcc", mcc);
                record.put("mnc", mnc);
                record.put("cid", cid);
                record.put("lac", lac);
            }
        }
    }

}
