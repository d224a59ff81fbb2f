/*
 * Lets the user pick several working days between 1 January and 31 March 2021 on a calendar, with
 * the fixed holiday dates highlighted and the fixed rest dates disabled. The selection callbacks
 * keep two lists in step: dateArrayList holds each accepted date as dd/MM/yyyy, and
 * monthsDateArrayList holds the two-digit months that have a selection. The submit button reads
 * both lists. It asks for a day in every month and flags large selections for manager approval.
 */
package com.ixrano.mpowerhr.fragments.TR.compressed_work_hour_tr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.ixrano.mpowerhr.utils.calendar_multi_selection.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CompressedWorkHour extends Fragment {
    public Button btnCalendarViewSubmit;
    public CalendarPickerView calendarView;
    public List<String> holidaysDaysList;
    public List<String>restDaysList;
    /**
     * Accepted dates as dd/MM/yyyy strings; a date is added on selection unless it is a rest day
     * or holiday, and removed on unselection.
     */
    public ArrayList<String> dateArrayList = new ArrayList<String>();
    /**
     * Distinct two-digit months, "01" to "03", that have a selection; the submit check counts its
     * entries.
     */
    public ArrayList<String> monthsDateArrayList = new ArrayList<String>();
    public String[] restDaysArray={"09/01/2021","21/01/2021","18/02/2021","11/03/2021","26/02/2021"};
    public String[] holidaysDaysArray={"14/01/2021","10/02/2021","15/03/2021","20/03/2021","17/02/2021"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compressed_work_hour, container, false);
        calendarView = view.findViewById(R.id.calendarView);
        btnCalendarViewSubmit=view.findViewById(R.id.btnCalendarViewSubmit);
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        Date today= new Date();
        SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // Limits the picker to the first quarter of 2021; if either parse fails, init and the
            // multiple-selection mode are both skipped.
            Date minDate=format1.parse("01/01/2021");
            Date maxDate=format1.parse("31/03/2021");
            calendarView.init(minDate,  maxDate).inMode(CalendarPickerView.SelectionMode.MULTIPLE);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // Arrays.asList wraps each array as a fixed-size list, which is only iterated here.
        holidaysDaysList= Arrays.asList(holidaysDaysArray);
        restDaysList= Arrays.asList(restDaysArray);
        List<Date> dateHolidayList= new ArrayList<>();
        List<Date> dateRestList= new ArrayList<>();
        // A parse failure ends the loop, so the list keeps only the dates parsed before it.
        try {
            for (String day : holidaysDaysList) {
                Date date = format.parse(day);
                dateHolidayList.add(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            for (String day : restDaysList) {
                Date date = format.parse(day);
                dateRestList.add(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendarView.highlightDates(dateHolidayList);
        calendarView.disableDates(dateRestList);
   calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
       @Override
       public void onDateSelected(Date date) {
           SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
           String dateSelected = simpleDateFormat.format(date);
           SimpleDateFormat Format = new SimpleDateFormat("MM");
           String dateMonth = Format.format(date);
           // The month is recorded before the rest/holiday check below, so tapping such a date
           // also adds its month.
           if(!monthsDateArrayList.contains(dateMonth)){
               monthsDateArrayList.add(dateMonth);
           }
           // Handle date selection
           if(dateRestList.contains(date) || dateHolidayList.contains(date)){
               calendarView.selectDate(date,false);
           }else{
               dateArrayList.add(dateSelected);
           }
              Log.e("AdddateArrayList",""+dateArrayList);
       }
       @Override
       public void onDateUnselected(Date date) {
           SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
           String dateUnnSelected = simpleDateFormat.format(date);
           // remove(Object) drops the first equal string; a date that was never added leaves the
           // list unchanged.
           dateArrayList.remove(dateUnnSelected);
           SimpleDateFormat Format = new SimpleDateFormat("MM");
           String dateMonth = Format.format(date);
           // keep the month while another selected date still falls in it
           boolean monthStillSelected = false;
           for (String selected : dateArrayList) {
               // Characters 3 and 4 of dd/MM/yyyy are the month; for example, "21/01/2021" gives
               // "01". The year is not compared, and the 2021-only range allows that.
               if (selected.substring(3, 5).equals(dateMonth)) {
                   monthStillSelected = true;
                   break;
               }
           }
           if (!monthStillSelected) {
               monthsDateArrayList.remove(dateMonth);
           }
           // Handle date unselection
             Log.e("RemovedateArrayList",""+dateArrayList);
       }
   });
     btnCalendarViewSubmit.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

             // The range spans three months, so fewer than three entries means some month has no
             // selection; for example, picks only in January and March give size 2 and show the
             // alert.
             if(monthsDateArrayList.size()<3){
                 GeneralFunctions.showAlert(getActivity(),"Please select at least one day for each month");
             }else if(dateArrayList.size()>=12){
                 GeneralFunctions.showAlert(getActivity(),"Manager approval required");
             }
         }
     });
        return view;
    }
}
