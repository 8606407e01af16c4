/*
 * Publishes a charter trip using the inherited passenger form, changing only the address it posts
 * to.
 */
package com.torsavik.homeparnter.triptest;

import com.torsavik.homeparnter.utils.ServerPath;

/**
 * 发布包车：与人找车同一表单、同样的字段，发到包车地址
 */
public class TripTestPublishBelongFragment extends TripTestPublishPassengerFragment {

    @Override
    protected String publishUrl() {
        return ServerPath.URL_TRIP_BELONG;
    }
}
