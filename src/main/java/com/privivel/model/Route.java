/*
 * Serializable bean for one route step, so a list of them can be carried in an Intent or Bundle
 * extra. id and startName can only be written; the other fields can be both read and written.
 */
package com.privivel.model;

import java.io.Serializable;

/**
 * One step of a drive or walk route, passed to BaiduMapRouteplan in a list.
 */
public class Route implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized steps readable after compatible field changes;
     * changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String stepContent;
    private String startName;
    private String distance;
    private int routeType;

    public void setId(int id) {
        this.id = id;
    }

    public String getStepContent() {
        return stepContent;
    }

    public void setStepContent(String stepContent) {
        this.stepContent = stepContent;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }
}
