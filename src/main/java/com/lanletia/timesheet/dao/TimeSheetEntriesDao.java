/*
 * Room data access for captured times (time_sheet_entries_table) and working hours
 * (working_hour_table). Callers find a captured time by time card id, type and break index, not by
 * its generated id. The upload marks each sent time with markSynced and then drops sent deletions
 * with deleteRemoved. Rows of a time sheet are cleared by its id.
 */
package com.lanletia.timesheet.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lanletia.database.room_db.WorkingHour;

import java.util.List;

@Dao
public interface TimeSheetEntriesDao {

    /**
     * Room re-delivers this list whenever the table changes; getEntries below reads once, and Room
     * rejects such calls on the main thread by default.
     */
    @Query("SELECT * FROM time_sheet_entries_table")
    LiveData<List<TimeSheetEntry>> getAllEntries();

    @Query("SELECT * FROM time_sheet_entries_table")
    List<TimeSheetEntry> getEntries();

    /**
     * Returns null when nothing matches, which callers treat as "insert a new row"; if several
     * rows match, Room returns the first.
     */
    @Query("SELECT * FROM time_sheet_entries_table WHERE time_card_id = :timeCardId AND type = :type AND break_index = :breakIndex")
    TimeSheetEntry getEntry(String timeCardId, String type, int breakIndex);

    @Insert
    void insert(TimeSheetEntry entry);

    @Update
    void update(TimeSheetEntry entry);

    @Query("UPDATE time_sheet_entries_table SET is_synced = 1 WHERE time_card_id = :timeCardId AND type = :type AND break_index = :breakIndex")
    void markSynced(String timeCardId, String type, int breakIndex);

    /**
     * The action = 2 check keeps the row if it was edited again after its deletion was queued.
     */
    @Query("DELETE FROM time_sheet_entries_table WHERE time_card_id = :timeCardId AND type = :type AND break_index = :breakIndex AND action = 2")
    void deleteRemoved(String timeCardId, String type, int breakIndex);

    @Query("DELETE FROM time_sheet_entries_table WHERE timesheet_id = :timeSheetId")
    void deleteTimeSheetEntries(String timeSheetId);

    /**
     * REPLACE overwrites a row whose key already exists instead of failing the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertWorkingHours(List<WorkingHour> workingHours);

    @Query("DELETE FROM working_hour_table WHERE time_sheet_id = :timeSheetId")
    void deleteWorkingHours(String timeSheetId);
}
