/*
 * Converts an AMap location fix into a PositionEntity with latitude, longitude, address and city.
 */
package com.tg.traveldemo.util;

import com.amap.api.location.AMapLocation;
import com.tg.traveldemo.entity.PositionEntity;

/**
 * 定位结果转换
 */
public class LocationUtils {

    /**
     * 定位成功时转为 PositionEntity，失败或为空时返回 null
     */
    public static PositionEntity getLocationObject(AMapLocation location) {
        // A null fix or any nonzero error code gives null, so callers must check for null.
        if (location == null || location.getErrorCode() != 0) {
            return null;
        }
        return new PositionEntity(location.getLatitude(), location.getLongitude(),
                location.getAddress(), location.getCity());
    }
}
