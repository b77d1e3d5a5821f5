/*
 * Generic save, update, delete and lookup contract for one entity type.
 */
package com.ixmetia.wixme.db;

import java.util.List;

public interface Dao<T> {

    long save(T t);

    void update(T t);

    void delete(T t);

    T get(long id);

    List<T> getAll();
}
