package com.lanletia.timesheet.view_model;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanletia.R;
import com.lanletia.database.room_db.RoomDb;
import com.lanletia.database.room_db.WorkingHour;
import com.lanletia.models.Break;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.dao.TimeSheetEntriesDao;
import com.lanletia.timesheet.dao.TimeSheetEntry;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;
import com.lanletia.timesheet.presenter.request_bodies.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.request_bodies.SyncDeletedTimeCardsBody;
import com.lanletia.timesheet.presenter.request_bodies.SyncTimeCardsBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The times captured on the device (TimeSheetEntry rows, one per time card, type and break index)
 * and their upload. A row stays, deletions as action 2, until the server has it.
 */
public class TimeSheetViewModel extends AndroidViewModel {

    private final TimeSheetEntriesDao dao;
    /** The answer of the last syncTimeSheets: {success: message}. */
    public MutableLiveData<HashMap<Boolean, String>> syncingTimeResponse;
    /** Called after a sync changed the server's time cards. */
    public SyncWorkingHourListener syncWorkingHourListener;

    public TimeSheetViewModel(@NonNull Application application) {
        super(application);
        dao = RoomDb.getDatabase(application).timeSheetEntriesDao();
    }

    public LiveData<List<TimeSheetEntry>> getAllTimeSheetEntries() {
        return dao.getAllEntries();
    }

    public void insertTimeSheetEntry(TimeSheetEntry entry) {
        save(entry);
    }

    public void updateTimeSheetEntry(TimeSheetEntry entry) {
        save(entry);
    }

    /** Keeps the deletion (action 2) until it is synced; a time never synced is just dropped then. */
    public void deleteTimeCardEntry(TimeSheetEntry entry) {
        save(entry);
    }

    /**
     * Replaces the row of the same time card, type and break index. A first row that edits or
     * deletes a time is of a time only the server holds, so it counts as synced (its removal is
     * then uploaded).
     */
    private void save(TimeSheetEntry entry) {
        RoomDb.databaseWriteExecutor.execute(() -> {
            synchronized (dao) {
                TimeSheetEntry stored = dao.getEntry(entry.timeCardId, entry.type, entry.breakIndex);
                if (stored == null) {
                    entry.isSynced = entry.action == 0 ? 0 : 1;
                    dao.insert(entry);
                } else {
                    entry.id = stored.id;
                    entry.isSynced = stored.isSynced;
                    dao.update(entry);
                }
            }
        });
    }

    public void syncTimeSheets(SyncTimeCardsBody body, List<HashMap<String, String>> deleteList) {
        syncingTimeResponse = new MutableLiveData<>();
        sync(body, deleteList, syncingTimeResponse);
    }

    /**
     * The entries to upload: all but deletions (action 2). Deletions the server has (synced) are
     * added to deleted; deletions of times it never had are left out.
     */
    public static List<TimeSheetEntry> toUpload(List<TimeSheetEntry> entries, List<TimeSheetEntry> deleted) {
        List<TimeSheetEntry> toSend = new ArrayList<>();
        for (TimeSheetEntry entry : entries) {
            if (entry.getAction() != 2) {
                toSend.add(entry);
            } else if (entry.getIsSynced() == 1) {
                deleted.add(entry);
            }
        }
        return toSend;
    }

    /** Uploads every stored row as TimeSheetActivity's sync does (for TimeKeepingService). */
    public LiveData<HashMap<Boolean, String>> syncPendingEntries() {
        MutableLiveData<HashMap<Boolean, String>> response = new MutableLiveData<>();
        RoomDb.databaseWriteExecutor.execute(() -> {
            List<TimeSheetEntry> deleted = new ArrayList<>();
            SyncTimeCardsBody body = new SyncTimeCardsBody();
            body.setBody(TimeSheetActivity.syncedTimeCardBodyComposer(toUpload(dao.getEntries(), deleted)));
            sync(body, TimeSheetActivity.deleteListComposer(deleted), response);
        });
        return response;
    }

    private void sync(SyncTimeCardsBody body, List<HashMap<String, String>> deleteList,
                      MutableLiveData<HashMap<Boolean, String>> response) {
        TimeSheetPresenter presenter = new TimeSheetPresenter(getApplication());
        presenter.syncInsertUpdateTimeCardPresenter(body, new TimeSheetPresenter.OnUpdateTimeCardListener() {
            @Override
            public void onSuccessUpdateTimeCard() {
                if (deleteList.isEmpty()) {
                    onSynced(body, deleteList, response);
                    return;
                }
                presenter.syncDeletedTimeCardPresenter(new SyncDeletedTimeCardsBody(deleteList), new TimeSheetPresenter.OnDeleteTimeCardListener() {
                    @Override
                    public void onSuccessDeletingTimeCard() {
                        onSynced(body, deleteList, response);
                    }

                    @Override
                    public void onFailedDeletingTimeCard(String errorMessage) {
                        respond(response, false, errorMessage);
                    }
                });
            }

            @Override
            public void onFailedUpdateTimeCard(String errorMessage) {
                respond(response, false, errorMessage);
            }
        });
    }

    /** Marks the uploaded rows synced and removes the uploaded deletions. */
    private void onSynced(SyncTimeCardsBody body, List<HashMap<String, String>> deleteList,
                          MutableLiveData<HashMap<Boolean, String>> response) {
        RoomDb.databaseWriteExecutor.execute(() -> {
            synchronized (dao) {
                for (BodyUpdateTimeCard card : body.getBody()) {
                    dao.markSynced(card.getTimecardId(), card.getType(), card.getBreakIndex());
                }
                for (HashMap<String, String> deleted : deleteList) {
                    dao.deleteRemoved(deleted.get("timecard_id"), deleted.get("type"), Integer.parseInt(deleted.get("break_index")));
                }
            }
            respond(response, true, getApplication().getString(R.string.time_sheet_successfully_synced));
            if (syncWorkingHourListener != null) {
                new Handler(Looper.getMainLooper()).post(() -> syncWorkingHourListener.onSyncWorkingHour());
            }
        });
    }

    private static void respond(MutableLiveData<HashMap<Boolean, String>> response, boolean isSuccess, String message) {
        HashMap<Boolean, String> map = new HashMap<>();
        map.put(isSuccess, message);
        response.postValue(map);
    }

    /** Stores the minutes worked on each time card of the loaded time sheets. */
    public void setWorkingHoursData(List<GetTimeSheetData> timeSheets) {
        List<WorkingHour> workingHours = new ArrayList<>();
        for (GetTimeSheetData timeSheet : timeSheets) {
            for (TimeCard card : timeSheet.getTimecards()) {
                workingHours.add(new WorkingHour(card.getId(), timeSheet.getId(), card.getDate(),
                        minutesWorked(card), timeSheet.getStatus()));
            }
        }
        RoomDb.databaseWriteExecutor.execute(() -> dao.insertWorkingHours(workingHours));
    }

    private static int minutesWorked(TimeCard card) {
        if (card.getTimeIn() == null || card.getTimeOut() == null) return 0;
        long worked = card.getTimeOut().getTime() - card.getTimeIn().getTime();
        for (Break b : card.getBreaks()) {
            if (b.getBreakOut() != null && b.getBreakIn() != null) {
                worked -= b.getBreakIn().getTime() - b.getBreakOut().getTime();
            }
        }
        return (int) (worked / 60000);
    }

    /** Forgets an archived time sheet's working hours and captured times. */
    public void deleteWorkingHourTimeSheet(String timeSheetId) {
        RoomDb.databaseWriteExecutor.execute(() -> {
            dao.deleteWorkingHours(timeSheetId);
            dao.deleteTimeSheetEntries(timeSheetId);
        });
    }

    public interface SyncWorkingHourListener {
        void onSyncWorkingHour();
    }
}
