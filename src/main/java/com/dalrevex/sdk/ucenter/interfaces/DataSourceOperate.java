/*
 * Generic record store contract; the varargs methods take any number of records in one call.
 */
package com.dalrevex.sdk.ucenter.interfaces;

import java.util.List;

/**
 * Record operations of a local table.
 */
public interface DataSourceOperate<T> {

    void addRecord(T... recordEntity);

    void cleanRecord();

    void deleteRecord(T... recordEntity);

    List<T> loadAllRecord();

    T obtainRecordById(String id);

    void updateRecord(int taskId, String target);

    void updateRecord(T... recordEntity);
}
