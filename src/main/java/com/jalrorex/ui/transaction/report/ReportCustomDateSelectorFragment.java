/*
 * Collects a start day and an end day through two date pickers and opens the transaction report
 * for that span. Tapping a read-only field opens a picker; the chosen day goes into that field's
 * holder and is shown as text. The filter button checks both holders, then sends an inclusive
 * custom range and the Custom range type to the report activity.
 */
package com.jalrorex.ui.transaction.report;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ban.card.payanywhere.R;
import ban.card.payanywhere.databinding.FragmentReportCustomDateSelectorBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrorex.api.TransactionListWithHeader;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import java.util.Calendar;

public class ReportCustomDateSelectorFragment extends Fragment {
    /**
     * Set in onCreateView and read by onViewCreated and openReport, so those calls only work after
     * the view exists.
     */
    FragmentReportCustomDateSelectorBinding binding = null;
    /**
     * Both holders stay null until their picker returns a day; openReport treats null as not
     * chosen.
     */
    final DateHolder startDateHolder = new DateHolder();
    final DateHolder endDateHolder = new DateHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentReportCustomDateSelectorBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindDatePicker(binding.startDate, binding.startDateInputLayout, startDateHolder);
        bindDatePicker(binding.endDate, binding.endDateInputLayout, endDateHolder);
        binding.btnFilter.setOnClickListener(this::openReport);
    }

    private void bindDatePicker(TextInputEditText input, TextInputLayout layout, ReportCustomDateSelectorFragment.DateHolder outputHolder) {
        // With focus and cursor off, the keyboard never appears and a tap only opens the picker.
        input.setClickable(false);
        input.setCursorVisible(false);
        input.setFocusable(false);
        input.setOnClickListener(v -> showDatePicker(outputHolder, layout, input, v));
    }

    private void showDatePicker(ReportCustomDateSelectorFragment.DateHolder outputHolder, TextInputLayout layout, TextInputEditText input, View v) {
        DatePickerDialog.OnDateSetListener startDateListener = (view, year, month, day) -> {
            // The picker counts months from 0 and LocalDate counts from 1, so month 0 becomes
            // January.
            LocalDate date = LocalDate.of(year, month + 1, day);
            String monthString = date.format(DateTimeFormatter.ofPattern("MMM"));
            outputHolder.date = date;
            // Clears any error that openReport set on this field.
            layout.setError(null);
            input.setText(monthString + " " + day + ", " + year);
        };

        // The picker always opens on today's date, not on a day chosen earlier.
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), startDateListener, year, month, day);
        pickerDialog.show();
    }

    private void openReport(View v) {
        // The start date is checked first, so each tap sets at most one missing-date error.
        if (startDateHolder.date == null) {
            binding.startDateInputLayout.setError(getString(R.string.select_a_start_date));
            return;
        } else if (endDateHolder.date == null) {
            binding.endDateInputLayout.setError(getString(R.string.select_a_end_date));
            return;
        }

        // The range runs from 00:00 on the start day to 23:59:59 on the end day, so both whole
        // days are included.
        TransactionListWithHeader.TransactionListRange.CUSTOM resultRangeFromDates = new TransactionListWithHeader.TransactionListRange.CUSTOM(startDateHolder.date.atStartOfDay(), endDateHolder.date.atTime(23, 59,59));
        Intent intent = new Intent(getActivity(), TransactionReportActivity.class);
        intent.putExtra("transactionListRange", resultRangeFromDates);
        // The range type is sent as its ordinal, so the receiver must map it back using the same
        // enum order.
        intent.putExtra("reportDateRangeType", TransactionReportActivity.ReportDateRangeType.Custom.ordinal());
        startActivity(intent);
    }

    /**
     * Mutable box that lets the picker listener store a day in a final field that the fragment
     * reads later.
     */
    private class DateHolder {
        LocalDate date = null;
    }
}
