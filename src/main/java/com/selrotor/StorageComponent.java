/*
 * Serves as a base for storage users: it holds the persistence and context given at construction,
 * fixed for the object's lifetime, plus one logger shared by all instances.
 */
package com.selrotor;

import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.IPersistence;
import com.selrotor.core.util.IContext;

public abstract class StorageComponent<T> {
    public final IContext context;
    public final IPersistence<T> persistence;

    public static final ILogger logger = new Logger();

    public StorageComponent(final IPersistence<T> persistence, final IContext context) {
        this.persistence = persistence;
        this.context = context;
    }
}
