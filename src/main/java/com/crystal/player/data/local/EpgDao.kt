/*
 * Defines the Room queries over the epg_programs table, and every query filters by accountKey so
 * one account's rows never affect another's. Writes go through insertPrograms or replacePrograms.
 * Reads come back either as Flows that emit again when the table changes, or as a single suspend
 * snapshot. Three delete queries prune rows by channel, by age or for the whole account.
 */
package com.crystal.player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface EpgDao {
    /**
     * A row that collides with an existing one on a unique key overwrites it instead of failing,
     * and an empty list inserts nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrograms(programs: List<EpgEntity>)

    /**
     * Atomically replace all programs for a single channel.
     * Deletes the old rows and inserts the new ones inside a single transaction,
     * so we never leave the EPG table half-empty if the insert fails after the delete.
     */
    @Transaction
    suspend fun replacePrograms(accountKey: String, channelId: String, programs: List<EpgEntity>) {
        // The delete must run before the insert, because if the order were reversed clearChannel
        // would also wipe the rows just written.
        clearChannel(accountKey, channelId)
        insertPrograms(programs)
    }

    /**
     * The >= keeps a program that ends exactly at currentTimestamp, unlike the > in the
     * current-program queries, and the rows come back in no fixed order.
     */
    @Query("SELECT * FROM epg_programs WHERE accountKey = :accountKey AND channelId = :channelId AND stopTimestamp >= :currentTimestamp")
    fun getPrograms(accountKey: String, channelId: String, currentTimestamp: Long): Flow<List<EpgEntity>>

    /**
     * Get all currently airing programs across all channels for the active account.
     * startTimestamp <= now < stopTimestamp.
     */
    @Query("""
        SELECT * FROM epg_programs 
        WHERE accountKey = :accountKey
          AND stopTimestamp > :currentTimestamp AND startTimestamp <= :currentTimestamp
        ORDER BY startTimestamp ASC
    """)
    /**
     * The timestamp is bound once per call, so the emitted list does not move with the clock, and
     * callers must query again to see later programs.
     */
    fun getCurrentPrograms(accountKey: String, currentTimestamp: Long): Flow<List<EpgEntity>>

    /** One-shot snapshot — use ONLY when you need immediate data without Flow weight. */
    @Query("""
        SELECT * FROM epg_programs 
        WHERE accountKey = :accountKey
          AND stopTimestamp > :currentTimestamp AND startTimestamp <= :currentTimestamp
        ORDER BY startTimestamp ASC
    """)
    suspend fun getCurrentProgramsList(accountKey: String, currentTimestamp: Long): List<EpgEntity>

    /**
     * Scoped deletion: removes only one channel's programs for the account.
     */
    @Query("DELETE FROM epg_programs WHERE accountKey = :accountKey AND channelId = :channelId")
    suspend fun clearChannel(accountKey: String, channelId: String)

    /**
     * Scoped deletion: removes old programs for the account.
     */
    @Query("DELETE FROM epg_programs WHERE accountKey = :accountKey AND stopTimestamp < :currentTimestamp")
    suspend fun deleteOldPrograms(accountKey: String, currentTimestamp: Long)

    /**
     * Scoped deletion: clears all EPG data for the account.
     */
    @Query("DELETE FROM epg_programs WHERE accountKey = :accountKey")
    suspend fun clearAll(accountKey: String)
}
