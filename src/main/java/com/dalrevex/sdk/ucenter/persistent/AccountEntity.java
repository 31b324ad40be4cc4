/*
 * Room entity mapping each public field to a column of union_accounts; the schema string in
 * AccountORM_AccountDatabase_Impl creates the same columns.
 */
package com.dalrevex.sdk.ucenter.persistent;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One account saved on this device (table union_accounts), keyed by user id.
 */
@Entity(tableName = "union_accounts")
public class AccountEntity {

    /**
     * Non-null primary key, so each user id has at most one row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "user_id")
    public String userId;

    @ColumnInfo(name = "email")
    public String email;

    /**
     * Token as UnionUser.getToken() gives it, with its "gt " prefix.
     */
    @ColumnInfo(name = "token")
    public String token;

    /**
     * Boxed Long so the column may be null; Database.insertOrUpdate sets it to
     * System.currentTimeMillis().
     */
    @ColumnInfo(name = "updated_at")
    public Long updatedAt;

    @ColumnInfo(name = "avatar")
    public String avatar;

    @ColumnInfo(name = "nickname")
    public String nickname;

    @ColumnInfo(name = "expand_one")
    public String expandOne;

    @ColumnInfo(name = "expand_two")
    public String expandTwo;

    @ColumnInfo(name = "expand_three")
    public String expandThree;

    @ColumnInfo(name = "expand_four")
    public String expandFour;

    @ColumnInfo(name = "expand_five")
    public String expandFive;

    @ColumnInfo(name = "expand_final")
    public String expandFinal;
}
