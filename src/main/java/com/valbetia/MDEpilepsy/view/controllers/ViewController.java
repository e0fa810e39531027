/*
 * Builds and refreshes the Android views for the diary, fit lists, doctor visit rows, medication
 * groups, course slots, the tab panel and action bar buttons, all through the ApplicationCore
 * passed to the constructor. Most builders clear a target container, add one caption row and then
 * add one inflated row per model item. Texts and colours depend on the date selected in
 * ApplicationCore compared with the current clock. Fit names and medication form names come from
 * Database typed values looked up by id. Two fields are shared state: lastSelectedView holds the
 * highlighted medication group, and tabPanelView is set only by initTabPanel, so the tab methods
 * rely on that call. Click listeners send user actions back to ApplicationCore and its screen
 * controller.
 */
package com.valbetia.MDEpilepsy.view.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.medication.MedicamentCourseFragment;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.TypedValue;
import com.valbetia.MDEpilepsy.view.ActionBarButton;
import com.valbetia.MDEpilepsy.view.TabPanelView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Управление представлением.
 */
public class ViewController {

    /**
     * Activity taken from applicationCore in the constructor; used for strings, colours, resources
     * and inflation throughout the class.
     */
    private Context context;
    private ApplicationCore applicationCore;
    /**
     * Group container last highlighted by setSelectedBackground, kept so its plain box background
     * can be restored when another group is selected.
     */
    private View lastSelectedView;
    /**
     * Stays null until initTabPanel runs; the setters below check for that, while hideTabPanel and
     * showTabPanel do not.
     */
    private TabPanelView tabPanelView;

    public ViewController(ApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
        // Read once here, so later calls keep using this activity rather than asking
        // applicationCore again.
        this.context = applicationCore.getActivity();
    }

    /**
     * Инициализация панеля вкладок.
     */
    public void initTabPanel() {
        // Looked up in the activity's current layout, so the activity's content view must already
        // be set when this runs.
        tabPanelView = (TabPanelView) applicationCore.getActivity().findViewById(R.id.tab_panel);
        // The panel receives the core so its own handlers can reach the rest of the application.
        tabPanelView.init(applicationCore);
    }

    /**
     * Установка активной вкладки.
     *
     * @param tabPanelId - вкладка.
     */
    public void setActiveTab(int tabPanelId) {
        // Ignored until initTabPanel has run; the same guard is used for both icon setters.
        if (tabPanelView != null) {
            tabPanelView.setActiveTab(tabPanelId);
        }
    }

    /**
     * Создание представления внутри дневника для заголовка.
     *
     * @param markerImage - подложка.
     * @param text        - текст.
     * @param parent      - родительский контейнер.
     * @return созданное представление.
     */
    public View createDiaryItemCaptionView(int markerImage, String text, ViewGroup parent) {
        // Inflated with attachToRoot false, so the view takes its layout params from parent but is
        // not added; callers add it themselves.
        View view = applicationCore.getInflater().inflate(R.layout.diary_item_caption, parent, false);
        View marker = view.findViewById(R.id.marker);
        marker.setBackgroundResource(markerImage);
        TextView caption = (TextView) view.findViewById(R.id.diary_item_caption_textview);
        caption.setText(text);
        return view;
    }

    /**
     * Создание представления внутри дневника для элемента с временем и текстом.
     *
     * @param time   - время.
     * @param title  - текст.
     * @param parent - родительский контейнер.
     * @return созданное представление.
     */
    public View createDiaryItemBodyView(String time, String title, ViewGroup parent) {
        View view = applicationCore.getInflater().inflate(R.layout.diary_item_body, parent, false);
        TextView timeTv = (TextView) view.findViewById(R.id.diary_item_time);
        // A null or empty time makes the time view INVISIBLE rather than GONE, so it keeps its
        // width and the text of rows without a time lines up under rows that have one.
        if (!TextUtils.isEmpty(time)) {
            // The trailing space separates the time from the item text.
            timeTv.setText(time + " ");
            timeTv.setVisibility(View.VISIBLE);
        } else {
            timeTv.setVisibility(View.INVISIBLE);
        }
        // An empty title leaves the text view with whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.diary_item_text)).setText(title);
        }
        return view;
    }

    /**
     * Создание представления приступов внутри дневника.
     *
     * @param fits            - приступы.
     * @param diaryFitsParent - родительский контейнер.
     */
    public void createDiaryFitView(List<Fit> fits, ViewGroup diaryFitsParent) {
        // Cleared first so repeated calls replace the rows instead of appending to them; a null or
        // empty list leaves the container empty with no caption.
        diaryFitsParent.removeAllViews();
        // если приступов нет или их число равно нулю,
        // то просто выходим.
        if (fits == null || fits.size() == 0) {
            return;
        }
        // создаем представление с заголовком.
        View fitsCaption = createDiaryItemCaptionView(R.drawable.marker_gray, context.getString(R.string.diary_fit_caption), diaryFitsParent);
        diaryFitsParent.addView(fitsCaption);
        // теперь для каждого приступа создаем подписи.
        for (Fit fit : fits) {
            // Each row is the fit's type title plus its time; rows are added in list order below
            // the gray caption.
            String title = createFitTypeTitle(fit);
            String time = Utils.getTimeFormatted(fit.getDateTime());
            View fitView = createDiaryItemBodyView(time, title, diaryFitsParent);
            diaryFitsParent.addView(fitView);
        }
    }

    /**
     * Создание заголовка для приступа.
     *
     * @param fit - приступ.
     * @return заголовок.
     */
    private String createFitTypeTitle(Fit fit) {
        StringBuilder title = new StringBuilder();
        // The fit's type id is resolved to a typed value through the Database singleton, and its
        // name becomes the first part of the title.
        String titleKey = Database.getInstance(applicationCore.getActivity()).
                getTypedValueById(fit.getType()).getName();
        title.append(titleKey);
        // A subtype of 0 is treated as no subtype; otherwise its name goes in brackets, so a type
        // named A with subtype named B gives "A (B)".
        if (fit.getSubType() != 0) {
            String subKey = Database.getInstance(applicationCore.getActivity()).getTypedValueById(fit.getSubType()).getName();
            title.append(" (").append(subKey).append(")");
        }
        return title.toString();
    }

    /**
     * Создание представления посещений доктора для дневника.
     *
     * @param doctorVisits    - посещения доктора.
     * @param diaryVisitsParent - родительский представление.
     */
    public void createDiaryVisitView(List<DoctorVisit> doctorVisits, ViewGroup diaryVisitsParent) {
        // Same pattern as the fit list: clear, stop on null or empty, then a blue caption followed
        // by one row per visit.
        diaryVisitsParent.removeAllViews();
        // если посещения доктора не заданы или число равно нулю,
        // то выходим из метода.
        if (doctorVisits == null || doctorVisits.size() == 0) {
            return;
        }
        // сначала создаем представление заголовка.
        View visitsCaption = createDiaryItemCaptionView(R.drawable.marker_blue, context.getString(R.string.diary_doctor_visit_caption), diaryVisitsParent);
        diaryVisitsParent.addView(visitsCaption);
        // теперь для каждого посещения создаем подписи.
        for (DoctorVisit doctorVisit : doctorVisits) {
            // The row text is built by Utils from the visit, and the time from the visit date.
            String visitText = Utils.createVisitCaption(context, doctorVisit);
            String time = Utils.getTimeFormatted(doctorVisit.getDate());
            View visitView = createDiaryItemBodyView(time, visitText, diaryVisitsParent);
            diaryVisitsParent.addView(visitView);
        }
    }

    /**
     * Создание представления для приёма лекарства в дневнике.
     *
     * @param medicamentList - список приёма лекарства.
     * @param diaryMedicationParent  - родительское представление.
     */
    public void createDiaryMedicationView(List<List<Medication>> medicamentList, ViewGroup diaryMedicationParent) {
        // Clears first; a null or empty outer list leaves no caption behind.
        diaryMedicationParent.removeAllViews();
        if (medicamentList == null || medicamentList.size() == 0) {
            return;
        }
        View medCaption = createDiaryItemCaptionView(R.drawable.marker_yellow, context.getString(R.string.diary_medication_caption), diaryMedicationParent);
        diaryMedicationParent.addView(medCaption);
        // Each inner list is one group; every medication in it becomes its own row, and the rows
        // of all groups follow one yellow caption.
        for (List<Medication> medicationGroup : medicamentList) {
            for (int i = 0; i < medicationGroup.size(); i++) {
                // Only the first row of a group gets a time, taken from the first medication;
                // later rows pass null, which hides their time column while keeping it aligned.
                String time = null;
                if (i == 0) {
                    time = Utils.getTimeFormatted(medicationGroup.get(i).getTime());
                }
                String title = getVisibleMedicationName(medicationGroup.get(i));
                View medicamentView = createDiaryItemBodyView(time, title, diaryMedicationParent);
                // The status view inside the row is filled by createMedicationStatusView after the
                // body view is built.
                TextView statusTv = (TextView) medicamentView.findViewById(R.id.diary_item_status);
                createMedicationStatusView(statusTv, medicationGroup.get(i));
                diaryMedicationParent.addView(medicamentView);
            }
        }
    }

    /**
     * Создание представления о статусе лекарства в дневнике.
     *
     * @param statusTv        - текстовое представление статуса.
     * @param medication - информация о лекарстве.
     */
    private void createMedicationStatusView(TextView statusTv, Medication medication) {
        // дата сейчас.
        Date now = new Date();
        // значения по умолчанию.
        int statusColorId = R.color.default_event_text_color;
        String statusText;
        // статус лекарства.
        int status = 0;
        // получаем статус, если есть запись истории.
        if (medication.getMedicationHistoryItem() != null) {
            status = medication.getMedicationHistoryItem().getStatus();
        }
        // First branch: selected date is today, status 0, and the medication time lies within one
        // hour after Utils.getDefaultDayDate(now), both ends inclusive; for example a time 30
        // minutes after that instant shows the medication-time text, while 61 minutes after falls
        // to the next branch.
        if (status == 0 && Utils.isSameDays(applicationCore.getSelectDate(), now)
                && medication.getTime().getTime() >= Utils.getDefaultDayDate(now).getTime()
                && medication.getTime().getTime() <= Utils.getDefaultDayDate(now).getTime() + (3600 * 1000)) {
            statusColorId = R.color.default_event_text_color;
            statusText = context.getString(R.string.medication_time);
        } else if ((status == 0 && Utils.isSameDays(applicationCore.getSelectDate(), now)
                && medication.getTime().after(Utils.getDefaultDayDate(now)))
                || applicationCore.getSelectDate().after(Utils.getEndOfDay(now))) {
            // Reached for today with status 0 and a time after getDefaultDayDate(now) but beyond
            // the one-hour window, or for any selected date after the end of today whatever the
            // status; the text then comes from Utils.createTimeBeforeMedicationString.
            statusColorId = R.color.default_event_text_color;
            statusText = Utils.createTimeBeforeMedicationString(context, medication, applicationCore.getSelectDate());
        } else if (status == 3 || status == 2) {
            // Statuses 2 and 3 both read as accepted.
            statusColorId = R.color.default_event_text_color;
            statusText = context.getString(R.string.medication_accepted);
        } else {
            // Everything else, including status 1 or status 0 on past dates, reads as not
            // accepted.
            statusText = context.getString(R.string.medication_not_accepted);
            if (applicationCore.getSelectDate().before(Utils.getEndOfDay(new Date()))) {
                // The unchecked colour applies only when the selected date is before the end of
                // today; otherwise the default colour chosen at the top stays.
                statusColorId = R.color.unchecked_event_text_color;
            }
        }
        statusTv.setVisibility(View.VISIBLE);
        statusTv.setText(statusText);
        // Visibility is forced on because the row layout may start with the status view hidden.
        statusTv.setTextColor(context.getResources().getColor(statusColorId));
    }

    /**
     * Формирование строки в зависимости от статуса.
     *
     * @param statusTV    - текстовое представление статуса.
     * @param medication - информация по лекарству.
     */
    public void createMedicationColorCaption(TextView statusTV, Medication medication) {
        // Colour and status are only worked out when the selected date is before the end of today;
        // for later dates the status stays 0, so the name is shown plainly in the default colour.
        int statusColorID = R.color.default_event_text_color;
        int status = 0;
        if (applicationCore.getSelectDate().before(Utils.getEndOfDay(new Date()))) {
            if (medication.getMedicationHistoryItem() != null) {
                status = medication.getMedicationHistoryItem().getStatus();
            }
            // Statuses 2 and 3 give the checked colour.
            if (status == 3 || status == 2) {
                statusColorID = R.color.checked_event_text_color;
            } else if (status == 1
                    || medication.getTime().before(Utils.getDefaultDayDate(new Date()))
                    || status == 0 && medication.getMedicationHistoryItem() != null &&
                    medication.getMedicationHistoryItem().getDate().before(new Date())) {
                // Unchecked colour when status is 1, or the medication time is before
                // Utils.getDefaultDayDate(now), or status is 0 with a history item dated in the
                // past; && binds tighter than ||, so the last three checks form one clause.
                statusColorID = R.color.unchecked_event_text_color;
            }
        }
        statusTV.setVisibility(View.VISIBLE);
        StringBuilder medicationName = new StringBuilder();
        // если пропущено, тогда добавляем маркер пропуска.
        if (status == 1) {
            medicationName.append(applicationCore.getActivity().getString(R.string.missed_marker));
        }
        // The name is taken from the course directly, the same value getVisibleMedicationName
        // returns.
        medicationName.append(medication.getMedicationCourse().getMedicamentName());
        statusTV.setText(medicationName.toString());
        statusTV.setTextColor(context.getResources().getColor(statusColorID));
    }

    /**
     * Получение объединённой строки с названиями лекарств.
     *
     * @param medications - список лекарств.
     * @return объединённая строка.
     */
    public static String getMedicationNameGroup(List<Medication> medications) {
        // A null list gives an empty string; an empty list also gives one, because the loop does
        // not run.
        if (medications == null) {
            return "";
        }
        StringBuilder medicamentNames = new StringBuilder();
        for (int i = 0; i < medications.size(); i++) {
            // A separator goes before every name but the first, so medications A, B and C give "A,
            // B, C".
            if (i > 0) {
                medicamentNames.append(", ");
            }
            String medicamentName = getVisibleMedicationName(medications.get(i));
            medicamentNames.append(medicamentName);
        }
        return medicamentNames.toString();
    }

    /**
     * Получение отображаемого названия лекарства.
     *
     * @return название лекарства из курса приёма.
     */
    public static String getVisibleMedicationName(Medication medication) {
        // The shown name always comes from the medication's course, so every medication needs a
        // course.
        return medication.getMedicationCourse().getMedicamentName();
    }

    /**
     * Создание представления приступов за сутки.
     *
     * @param fits        - приступы.
     * @param fitContainer - контейнер приступов.
     */
    public void createTodayFitsView(List<Fit> fits, ViewGroup fitContainer) {
        // Cleared first; the caption date is taken from the first fit, so the list is expected to
        // hold fits of one day.
        fitContainer.removeAllViews();
        if (fits.size() > 0) {
            // выбираем подпись.
            String caption;
            // If the first fit is from today the caption is the today string, otherwise its date
            // in dd.MM.yyyy form.
            if (Utils.isSameDays(fits.get(0).getDateTime(), new Date())) {
                caption = context.getString(R.string.fit_today_caption);
            } else {
                caption = Utils.getDateFormatted(fits.get(0).getDateTime(), "dd.MM.yyyy");
            }
            // создаем представление подписи.
            addFitItemCaptionView(caption, fitContainer);
            // создаем представление приступов.
            for (Fit fit : fits) {
                addFitItemView(fit, fitContainer);
            }
        } else {
            // создаем пустое представление.
            View view = applicationCore.getInflater().inflate(R.layout.not_fix_fit_today_item, fitContainer, true);
            // если не сегодня, тогда создаем текст.
            if (!Utils.isSameDays(applicationCore.getSelectDate(), new Date())) {
                TextView captionTextView = (TextView) view.findViewById(R.id.today_caption);
                captionTextView.setText(Utils.getDateFormatted(applicationCore.getSelectDate(), "dd.MM.yyyy"));
            }
        }
    }

    /**
     * Добавление представления для истории приступов.
     *
     * @param fits        - приступы.
     * @param fitContainer - контейнер для приступов.
     */
    public void createHistoryFitsView(List<Fit> fits, ViewGroup fitContainer) {
        // The history caption is added even when the list is empty, so the container always shows
        // at least the caption.
        fitContainer.removeAllViews();
        addFitItemCaptionView(context.getString(R.string.fit_history), fitContainer);
        if (fits.size() > 0) {
            for (Fit fit : fits) {
                addFitItemView(fit, fitContainer);
            }
        }
    }

    /**
     * Добавление представления для заголовка для приступа.
     *
     * @param caption      - заголовок.
     * @param fitContainer - контейнер для приступов.
     */
    public void addFitItemCaptionView(String caption, ViewGroup fitContainer) {
        // With attachToRoot true the returned view is fitContainer, and findViewById returns the
        // first view with this id; callers clear the container first, so that is this caption.
        View view = applicationCore.getInflater().inflate(R.layout.fit_item_caption, fitContainer, true);
        TextView tv = (TextView) view.findViewById(R.id.fit_item_caption_textview);
        tv.setText(caption);
    }

    /**
     * Добавление представления приступа.
     *
     * @param fit          - приступ.
     * @param fitContainer - контейнер для приступов.
     * @return - представление приступа.
     */
    public View addFitItemView(final Fit fit, ViewGroup fitContainer) {
        // Inflated without a parent, so the layout root's own layout params are not applied;
        // addView below gives it the container's default params.
        View view = View.inflate(context, R.layout.fit_item, null);
        TextView dateTV = (TextView) view.findViewById(R.id.fit_date_textview);
        TextView timeTV = (TextView) view.findViewById(R.id.fit_time_textview);
        TextView typeTV = (TextView) view.findViewById(R.id.fit_type_textview);
        typeTV.setText(createFitTypeTitle(fit));

        StringBuilder timeTitle = new StringBuilder();
        // Time and date go in separate views; a fit at 14:05 shows the time as " (14:05)".
        timeTitle.append(" (").append(Utils.getDateFormatted(fit.getDateTime(), "HH:mm")).append(")");
        timeTV.setText(timeTitle.toString());
        dateTV.setText(Utils.getDateFormatted(fit.getDateTime(), "dd.MM.yyyy"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the edit screen for this fit through the screen controller.
                applicationCore.getScreenController().showEditFitScreen(fit, true);
            }
        });
        View markerView = view.findViewById(R.id.fit_marker);
        setFitMarker(fit, markerView);
        // The row is added to the container here and also returned to the caller.
        fitContainer.addView(view);
        return view;
    }

    /**
     * Определение подложки для приступа.
     *
     * @param fit        - приступ.
     * @param markerView - представление подложки.
     */
    public void setFitMarker(Fit fit, View markerView) {
        int markerRes;
        // Types 1, 2 and 3 each have their own marker; any other type value, including 0, falls to
        // the default marker.
        switch (fit.getType()) {
            case 1:
                markerRes = R.drawable.at1;
                break;
            case 2:
                markerRes = R.drawable.at2;
                break;
            case 3:
                markerRes = R.drawable.at3;
                break;
            default:
                markerRes = R.drawable.at4;
        }
        markerView.setBackgroundResource(markerRes);
    }

    /**
     * Создание представления посещения врача.
     *
     * @param todayDoctorVisits - сегодняшние посещения врача.
     * @param nextDoctorVisits  - следующие посещения врача.
     * @param lastDoctorVisits  - предыдущие посещения врача.
     * @param visitContainer    - контейнер для следующих посещений врача.
     */
    public void createVisitsView(List<DoctorVisit> todayDoctorVisits, List<DoctorVisit> nextDoctorVisits, List<DoctorVisit> lastDoctorVisits, ViewGroup visitContainer) {

    }

    /**
     * Создание представления заголовка посещния врача.
     *
     * @param caption         - заголовок.
     * @param container       - контейнер для представления.
     * @param convertView     - конвертирующее представление.
     * @return - представление заголовка.
     */
    public View getVisitItemCaption(String caption, ViewGroup container, View convertView) {
        // Adapter-style reuse: a fresh caption view is inflated only when there is nothing to
        // recycle, and the clickable and focusable flags are set only then, since a recycled view
        // already carries them.
        if (convertView == null) {
            convertView = applicationCore.getInflater().inflate(R.layout.item_caption, container, false);
            convertView.setClickable(false);
            convertView.setFocusable(false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.item_caption_textview);
        textView.setText(caption);
        return convertView;
    }

    /**
     * Создание представления для одного посещения врача.
     *
     * @param doctorVisit    - посещение врача.
     * @param container      - контейнер для представления.
     * @param convertView    - конвертирующее представление.
     * @return - представление для посещения врача.
     */
    public View getVisitItem(final DoctorVisit doctorVisit, ViewGroup container, View convertView) {
        if (convertView == null) {
            // A recycled row is reused as is; every field and listener below is set again, so no
            // data from the row's previous visit remains.
            convertView = applicationCore.getInflater().inflate(R.layout.doctor_visit_item, container, false);
        }
        TextView date = (TextView) convertView.findViewById(R.id.dv_item_date);
        final TextView name = (TextView) convertView.findViewById(R.id.dv_item_name);
        TextView nameDoctor = (TextView) convertView.findViewById(R.id.dv_item_doctor_name);
        nameDoctor.setText(doctorVisit.getDoctorName());
        date.setText(Utils.getFullDateFormatted(doctorVisit.getDate()));
        final View editButton = convertView.findViewById(R.id.dv_edit_visit_button);
        // The listener is replaced on every call, so a recycled row always edits the visit it now
        // shows.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationCore.editDoctorVisit(doctorVisit);
            }
        });
        final CheckBox checkButton = (CheckBox) convertView.findViewById(R.id.dv_check_visit_button);

        // The row is drawn from the visit's current state before the listener is attached.
        updateVisitCheckedView(checkButton, editButton, name, doctorVisit);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationCore.checkDoctorVisit(doctorVisit);
                // After checkDoctorVisit runs, the row is redrawn from the same DoctorVisit
                // object, so it shows whatever visited flag that object now holds.
                updateVisitCheckedView(checkButton, editButton, name, doctorVisit);
            }
        });
        return convertView;
    }

    /**
     * Обновление представления в зависимости от статуса принятия.
     *
     * @param check    - переключатель.
     * @param edit     - кнопка редактирования.
     * @param name     - название.
     * @param doctorVisit - посещение врача.
     */
    private void updateVisitCheckedView(CheckBox check, View edit, TextView name, DoctorVisit doctorVisit) {
        // The checkbox simply mirrors the visited flag.
        if (doctorVisit.isVisited()) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }
        if (doctorVisit.isVisited()) {
            // Visited visits show their name in the checked colour.
            name.setText(doctorVisit.getName());
            name.setTextColor(context.getResources().getColor(R.color.doctor_visit_checked_color));
        } else if (!doctorVisit.isVisited() && doctorVisit.getDate().before(new Date())
                && !TextUtils.isEmpty(doctorVisit.getName())) {
            // An unvisited visit dated in the past with a non-empty name gets the missed marker
            // prefix and the unchecked colour; future or unnamed visits fall to the default
            // branch.
            name.setText(applicationCore.getActivity().getString(R.string.missed_marker) + doctorVisit.getName());
            name.setTextColor(context.getResources().getColor(R.color.unchecked_event_text_color));
        } else {
            name.setText(doctorVisit.getName());
            name.setTextColor(context.getResources().getColor(R.color.default_event_text_color));
        }
        if (doctorVisit.isVisited()) {
            // Visited visits can no longer be edited; unvisited ones can.
            edit.setEnabled(false);
        } else {
            edit.setEnabled(true);
        }
    }

    /**
     * Создание представления приёма лекарства.
     *
     * @param listView       - таблица.
     * @param position       - текущая позиция.
     * @param medications     - лекарства.
     * @param contentContainer - контейнер для содержимого.
     */
    public void createMedicationView(final ListView listView, final int position, final List<Medication> medications,
                                     ViewGroup contentContainer) {
        // Cleared first, so the container holds at most one group; a null or empty list leaves it
        // empty.
        contentContainer.removeAllViews();
        if (medications == null || medications.isEmpty()) {
            return;
        }
        View group = createMedicationGroupView(medications, listView, position);
        if (group != null) {
            contentContainer.addView(group);
        }
    }

    /**
     * Создание представления для приёма лекарства.
     *
     * @param medications    - лекарства.
     * @param listView       - таблица.
     * @param position       - позиция.
     * @return представление для приёма лекарства.
     */
    public View createMedicationGroupView(final List<Medication> medications, final ListView listView,
                                          final int position) {
        // Inflated without a parent; the caller adds the returned root to its container.
        ViewGroup rootView = (ViewGroup) View.inflate(context, R.layout.medication_group, null);
        final View groupView = rootView.findViewById(R.id.med_group_container);
        TextView captionTextView = (TextView) rootView.findViewById(R.id.item_caption_textview);
        // The caption is the time of the first medication, so the list must not be empty;
        // createMedicationView checks this before calling.
        String medicationCaptionKey = Utils.getTimeFormatted(medications.get(0).getTime());
        captionTextView.setText(medicationCaptionKey);
        View alarmGroupImageView = rootView.findViewById(R.id.group_alarm_image);
        // The alarm icon is shown only when Utils.isSetNotification reports a notification for the
        // group, and is removed from layout otherwise.
        if (Utils.isSetNotification(medications)) {
            alarmGroupImageView.setVisibility(View.VISIBLE);
        } else {
            alarmGroupImageView.setVisibility(View.GONE);
        }
        final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.med_group_item_container);
        View groupCheckbox = rootView.findViewById(R.id.medication_group_checkbox);
        // The group checkbox is a plain view whose background shows the group status; a tap opens
        // the medication dialog for the whole group on the selected date.
        setMedicationGroupCheckboxValueByStatus(groupCheckbox, medications);
        groupCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applicationCore.showMedicationDialog(medications, applicationCore.getSelectDate());
            }
        });
        // One row per medication, with a divider between rows only, so three medications give row,
        // divider, row, divider, row.
        for (int i = 0; i < medications.size(); i++) {
            ViewGroup medItemView = (ViewGroup) applicationCore.getInflater().
                    inflate(R.layout.medication_group_item, container, false);
            TextView medName = (TextView) medItemView.findViewById(R.id.med_group_item_name);
            final ViewGroup infoViewGroup = (ViewGroup) medItemView.findViewById(R.id.med_group_info_container);
            String medKey = getVisibleMedicationName(medications.get(i));
            medName.setText(medKey);
            createMedicationColorCaption(medName, medications.get(i));

            // Each row carries its own details panel, filled by createItemInfoView.
            final View infoView = createItemInfoView( medications.get(i));
            infoViewGroup.addView(infoView);
            // On phones a tap on the details panel hides it again; tablets show details in the
            // dependent fragment instead.
            if (!Utils.isTablet(context)) {
                infoViewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoViewGroup.setVisibility(View.GONE);
                    }
                });
            }
            medItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On tablets a tap sends the whole group to the dependent fragment under the
                    // key "group_map", highlights this group and scrolls the list to its position.
                    if (Utils.isTablet(applicationCore.getActivity())) {
                        // обновление правой части.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("group_map", medications);
                        applicationCore.getScreenController().updateDependentFragment(params);
                        setSelectedBackground(groupView);
                        applicationCore.getScreenController().selectScrollViewItem(listView, position, groupView);
                    } else {
                        // просто показываем скрытое представление.
                        if (infoViewGroup.getVisibility() == View.GONE) {
                            infoViewGroup.setVisibility(View.VISIBLE);
                        } else {
                            infoViewGroup.setVisibility(View.GONE);
                        }
                    }
                }
            });
            container.addView(medItemView);
            if (i < medications.size() - 1) {
                container.addView(getDivider());
            }
        }
        return rootView;
    }

    /**
     * Установка вывода выбранного окна.
     *
     * @param view - выбранное окно.
     */
    public void setSelectedBackground(View view) {
        // The previous highlight is reset to the plain box before the new one is stored.
        if (lastSelectedView != null) {
            lastSelectedView.setBackgroundResource(R.drawable.box);
        }
        // Stored even when null, so passing null clears the highlight without setting a new one.
        lastSelectedView = view;
        // устанавливаем выбранное окно.
        if (view != null) {
            view.setBackgroundResource(R.drawable.box_sel);
        }
    }

    /**
     * Определение галочки для приёма лекарства в зависимости от статуса.
     *
     * @param groupView   - представление приека лекарства.
     * @param medications - список приёма лекарства.
     */
    public void setMedicationGroupCheckboxValueByStatus(View groupView, List<Medication> medications) {
        // The value returned by Utils.getMinMedicationStatus for the group picks the icon; for
        // example 2 gives the backdated icon and 0 the normal one.
        int minStatus = Utils.getMinMedicationStatus(medications);
        int checkBoxIconRes = 0;
        switch (minStatus) {
            case 3:
                checkBoxIconRes = R.drawable.checkbox_press;
                break;
            case 2:
                checkBoxIconRes = R.drawable.checkbox_backdated_sq;
                break;
            case 1:
                checkBoxIconRes = R.drawable.checkbox_select_sq;
                break;
            case 0:
                checkBoxIconRes = R.drawable.checkbox_normal;
                break;
        }
        groupView.setBackgroundResource(checkBoxIconRes);
    }

    /**
     * Создание информационного представления для приёма лекарства.
     *
     * @param medication - информация по лекарсту.
     * @return - представление.
     */
    public View createItemInfoView( Medication medication) {
        // Inflated without a parent; the caller adds it to the row's details panel.
        View infoView = View.inflate(context, R.layout.medication_group_item_info, null);
        TextView medNameTV = (TextView) infoView.findViewById(R.id.med_group_item_info_name);
        TextView doseTV = (TextView) infoView.findViewById(R.id.med_group_item_info_dose);
        TextView formTV = (TextView) infoView.findViewById(R.id.med_group_item_info_form);
        TextView commentTV = (TextView) infoView.findViewById(R.id.med_group_item_info_comment);
        TextView commentCaptionTV = (TextView) infoView.findViewById(R.id.med_group_item_info_comment_caption);
        MedicationCourse medicationCourse = medication.getMedicationCourse();
        medNameTV.setText(medicationCourse.getMedicamentName());
        // The dose line is the dose caption, a space and the course dose.
        doseTV.setText(context.getString(R.string.med_group_item_dose_caption) + " " + medicationCourse.getDose());
        // With no comment both the comment and its caption are removed from layout.
        if (TextUtils.isEmpty(medication.getComment())) {
            commentTV.setVisibility(View.GONE);
            commentCaptionTV.setVisibility(View.GONE);
        } else {
            commentTV.setText(medication.getComment());
        }

        TypedValue typedValue =
                Database.getInstance(applicationCore.getActivity()).getTypedValueById(medicationCourse.getFormId());
        // The form line is set only when the course form id resolves to a typed value; otherwise
        // the layout's text stays.
        if (typedValue != null) {
            formTV.setText(context.getString(R.string.med_group_item_form_caption) + " " + typedValue.getName());
        }
        return infoView;
    }

    /**
     * Создание разделителя.
     *
     * @return разделитель.
     */
    public View getDivider() {
        // Full-width divider whose height wraps the separator drawable.
        LinearLayout view = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.separator_horizontal);
        return view;
    }

    /**
     * Создание списка с тремя приёмами по курсу.
     *
     * @param itemContainer - контейнер предстовлений.
     * @param item         - элемент.
     */
    public void createCourseMedicationItems(ViewGroup itemContainer, MedicamentCourseFragment.CourseItemHolder item) {
        // Builds exactly three dose slots; each slot's views are appended to the holder's lists in
        // the same order, so index i in every list refers to slot i, and each call adds three more
        // entries.
        for (int i = 0; i < 3; i++) {
            // создаем представление приёма.
            ViewGroup medInfo = (ViewGroup) applicationCore.getInflater().
                    inflate(R.layout.course_item_medication_info, itemContainer, false);
            // добавляем в родительской контейнер.
            item.medicationContainer.add(medInfo);
            TextView timeText = (TextView) medInfo.findViewById(R.id.course_medication_time_value);
            item.medicationTime.add(timeText);
            ImageView alarmImage = (ImageView) medInfo.findViewById(R.id.course_alarm_image);
            item.medicationNotificationImage.add(alarmImage);
            TextView commentText = (TextView) medInfo.findViewById(R.id.course_medication_comment_value);
            item.comment.add(commentText);
            TextView caption = (TextView) medInfo.findViewById(R.id.course_medication_caption);
            // The caption string is chosen by slot index 0, 1 or 2.
            setCourseMedicationCaptionByIndex(caption, i);
            itemContainer.addView(medInfo);
        }
    }

    /**
     * Определение заголовка списка для первого, второго и третьего приёма.
     *
     * @param caption - заголовок.
     * @param i       - индекс.
     */
    public void setCourseMedicationCaptionByIndex(TextView caption, int i) {
        int captionRes = 0;
        switch (i) {
            case 0:
                captionRes = R.string.first_medication_caption;
                break;
            case 1:
                captionRes = R.string.second_medication_caption;
                break;
            case 2:
                captionRes = R.string.third_medication_caption;
                break;
        }
        caption.setText(context.getString(captionRes));
    }

    /**
     * Определение заголовка детализации списка для первого, второго и третьего приёма.
     *
     * @param caption - заголовок.
     * @param i       - индекс.
     */
    public void setDetailCourseMedicationCaptionByIndex(TextView caption, int i) {
        // Same index-to-string mapping as setCourseMedicationCaptionByIndex, but with the detail
        // caption strings.
        int captionRes = 0;
        switch (i) {
            case 0:
                captionRes = R.string.first__detail_medication_caption;
                break;
            case 1:
                captionRes = R.string.second_detail_medication_caption;
                break;
            case 2:
                captionRes = R.string.third_detail_medication_caption;
                break;
        }
        caption.setText(context.getString(captionRes));
    }

    /**
     * Создание кнопки панели действий.
     *
     * @param buttonView - кнопка.
     * @param actionType - действие кнопки (ApplicationCore.ACTION_*).
     */
    public void createActionBarButton(ActionBarButton buttonView, int actionType) {
        // A missing button is ignored.
        if (buttonView == null) {
            return;
        }
        // The button is shown first so every known action leaves it visible; only the default
        // branch hides it again.
        buttonView.setVisibility(View.VISIBLE);
        switch (actionType) {
            case ApplicationCore.ACTION_BACK:
                buttonView.setButtonImage(R.drawable.back);
                break;
            case ApplicationCore.ACTION_SHOW_ADD_DOCTOR_VISIT:
                buttonView.setButtonImage(R.drawable.top_add_button);
                break;
            case ApplicationCore.ACTION_SHOW_MEDICATION_COURSE:
                buttonView.setButtonImage(R.drawable.top_edit_button_normal);
                break;
            // Adding a course uses the same image as adding a visit.
            case ApplicationCore.ACTION_SHOW_ADD_MEDICATION_COURSE:
                buttonView.setButtonImage(R.drawable.top_add_button);
                break;
            case ApplicationCore.ACTION_HOME:
                buttonView.setButtonImage(R.drawable.top_home_button_normal);
                break;
            case ApplicationCore.ACTION_CALENDAR:
                buttonView.setButtonImage(R.drawable.calendar_menu);
                break;
            // ACTION_NONE and any unknown action hide the button.
            case ApplicationCore.ACTION_NONE:
            default:
                buttonView.setVisibility(View.GONE);
        }
    }

    /**
     * Определение заголовка в зависимости является ли дата сегодняшней.
     *
     * @param medications   - приёмы лекарств.
     * @param currentDate - дата.
     * @return - заголовок.
     */
    public String getMedicationDialogCaption(List<Medication> medications, Date currentDate) {
        // The caption is the joined medication names, then in brackets either the first
        // medication's time when currentDate is today, or currentDate formatted with the
        // popup_date_format string; for example "A, B (08:00)" for today.
        StringBuilder title = new StringBuilder();
        title.append(getMedicationNameGroup(medications));
        title.append(" (");
        if (Utils.isSameDays(new Date(), currentDate)) {
            // The today branch reads the first medication, so the list must not be empty.
            title.append(Utils.getTimeFormatted(medications.get(0).getTime()));
        } else {
            title.append(Utils.getDateFormatted(
                    currentDate, context.getString(R.string.popup_date_format)));
        }
        title.append(")");
        return title.toString();
    }

    /**
     * Получение слушателя, закрывающего всплывающее окно.
     *
     * @param popupWindow - всплывающе окно.
     * @return слушатель.
     */
    private View.OnClickListener getPopupDismissOnClickListener(final PopupWindow popupWindow) {
        // Each call builds a new listener bound to the given popup; a tap simply dismisses that
        // popup.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        };
    }

    /**
     * Определение видимости иконки.
     *
     * @param visible - видимость иконки.
     */
    public void setMedicationInfoIconVisible(boolean visible) {
        if (tabPanelView != null) {
            // The panel itself decides how the icon is shown; this method only forwards the flag.
            tabPanelView.setMedicationInfoIconVisible(visible);
        }
    }

    /**
     * Определение видимости иконки для посещения врача.
     *
     * @param visible - видимость иконки.
     */
    public void setVisitInfoIconVisible(boolean visible) {
        if (tabPanelView != null) {
            // Same guard as the other tab panel setters, so calls before initTabPanel are dropped.
            tabPanelView.setVisitInfoIconVisible(visible);
        }
    }

    /**
     * Скрытие вкладочной панели.
     */
    public void hideTabPanel() {
        // Unlike the setters, this has no null check, so initTabPanel must have run first.
        tabPanelView.setVisibility(View.GONE);
    }

    /**
     * Отображение вкладочной панели.
     */
    public void showTabPanel() {
        // Needs initTabPanel first, as hideTabPanel does.
        tabPanelView.setVisibility(View.VISIBLE);
    }

    /**
     * Создание заголовка с числом пропущенных приёмов лекарств.
     *
     * @param medications   - лекарства.
     * @param containerView - контейнер.
     */
    public void createMissedMedicationCaption(List<Medication> medications, ViewGroup containerView) {
        // The caption view is looked up inside the given container, which must hold a view with
        // this id.
        TextView text = (TextView) containerView.findViewById(R.id.count_missed_medication_caption);
        // The missed count comes from Utils; with a count of 2 the text is the missed caption, a
        // space and "2".
        int missedCount = Utils.getCountMissedMedications(medications);
        if (missedCount > 0) {
            text.setVisibility(View.VISIBLE);
            StringBuilder caption = new StringBuilder();
            caption.append(context.getString(R.string.missed_medications_caption))
                    .append(" ").append(missedCount);
            text.setText(caption.toString());
        } else {
            // A count of zero or less hides the caption and removes it from layout.
            text.setVisibility(View.GONE);
        }
    }

}
