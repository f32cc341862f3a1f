/*
 * Groups entity ids around a center coordinate. The center is fixed when the cluster is built, and
 * ids collect through addEntity.
 */
package com.fenronor.jedai.core.clustering;

import java.util.HashSet;
import java.util.Set;

public class Cluster {
    /**
     * A set, so adding the same id twice stores it once.
     */
    final private Set<Long> entities;
    final private double centerLatitude;
    final private double centerLongitude;

    public Cluster(double centerLatitude, double centerLongitude) {
        this.entities = new HashSet<>();
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
    }

    public void addEntity(long entityId) { entities.add(entityId); }

    public double getCenterLatitude() { return centerLatitude; }

    public double getCenterLongitude() { return centerLongitude; }

    /**
     * Returns the live set itself, so changes a caller makes to it change this cluster.
     */
    public Set<Long> getEntities() { return entities; }
}
