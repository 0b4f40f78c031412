/*
 * Room table row holding a uuid and an optional payload string, keyed by an auto-incremented
 * integer.
 */
package com.obleno.core.analytics.internal.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AWSPinpointTask(
    @PrimaryKey(autoGenerate =true) var key: Int = 0,
    @ColumnInfo(name = "uuid") val uuid: String,
    @ColumnInfo(name = "payload") val payload: String?
)
