// Part of the HR server stand-in (stubs/server): pay, PF, CTC and the payroll reports
// (smartApp/my_pay, my_pay_pdf, my_tax_pdf, my_contribution, my_client_pf_contribution,
// my_client_pf_card, my_current_ctc, global_payroll_reports, global_report_type). Each month is
// worked out from the employee's salary structure in data/pay.json: earnings prorated by the paid
// days, PF at 12% of basic, professional tax and income tax as set. PDFs are written by hand.
package hr.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import hr.Api;
import hr.Area;
import hr.Handler;
import hr.Request;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayApi implements Area {
    static final DateTimeFormatter TITLE = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
    private static PayApi current;
    private JsonObject seed;

    /** One month's pay of one employee. */
    static class Slip {
        YearMonth month;
        int days, paid;
        long basic, gross, deductions, net, pf, vpf, employerPf, pension;
        Map<String, Long> earning = new LinkedHashMap<>();
        Map<String, Long> deduction = new LinkedHashMap<>();

        /** Employee PF, VPF and the employer's share (PF and pension). */
        long pfTotal() {
            return pf + vpf + employerPf + pension;
        }
    }

    @Override
    public void register(Map<String, Handler> routes) {
        seed = Api.seed("pay");
        current = this;
        routes.put("smartApp/my_pay", this::myPay);
        routes.put("smartApp/my_pay_pdf", r -> pdfOf(r, false, (s, p) -> payslipLines(s)));
        routes.put("smartApp/my_tax_pdf", r -> pdfOf(r, false, this::taxLines));
        routes.put("smartApp/my_contribution", this::myContribution);
        routes.put("smartApp/my_client_pf_contribution", r -> pdfOf(r, true, this::pfLines));
        routes.put("smartApp/my_client_pf_card", r -> pdfOf(r, true, this::pfCardLines));
        routes.put("smartApp/my_current_ctc", this::ctc);
        routes.put("smartApp/global_payroll_reports", r -> {
            Api.employee(r);
            return Api.ok(seed.getAsJsonArray("reports"));
        });
        routes.put("smartApp/global_report_type", this::report);
    }

    // ---- months and slips ----

    /** The employee's latest pay month, for ChatbotApi; null when there is none. */
    static Slip latestSlip(JsonObject user) {
        JsonObject pay = current.payOf(user);
        List<YearMonth> months = pay == null ? new ArrayList<>() : current.monthsOf(pay);
        return months.isEmpty() ? null : current.slip(pay, months.get(months.size() - 1));
    }

    private JsonObject payOf(JsonObject user) {
        JsonObject all = seed.getAsJsonObject("employees");
        return all.has(user.get("ecode").getAsString()) ? all.getAsJsonObject(user.get("ecode").getAsString()) : null;
    }

    /** The processed months the employee was paid for, oldest first. */
    private List<YearMonth> monthsOf(JsonObject pay) {
        List<YearMonth> months = new ArrayList<>();
        YearMonth joined = YearMonth.parse(pay.get("joined").getAsString());
        for (JsonElement m : seed.getAsJsonArray("months")) {
            YearMonth month = YearMonth.parse(m.getAsString());
            if (!month.isBefore(joined)) months.add(month);
        }
        return months;
    }

    /**
     * The month asked for: the latest one when year and month are empty. A month past 12 or below 1
     * rolls into the next or previous year (the app asks for "prev_month + 1").
     */
    private YearMonth monthAsked(Request request, List<YearMonth> months) {
        if (request.field("year").isEmpty() && request.field("month").isEmpty()) {
            return months.isEmpty() ? null : months.get(months.size() - 1);
        }
        try {
            YearMonth asked = YearMonth.of(Integer.parseInt(request.field("year")), 1)
                    .plusMonths(Integer.parseInt(request.field("month")) - 1);
            return months.contains(asked) ? asked : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Slip slip(JsonObject pay, YearMonth month) {
        Slip s = new Slip();
        s.month = month;
        s.days = month.lengthOfMonth();
        JsonObject lop = pay.getAsJsonObject("lop");
        s.paid = s.days - (lop.has(month.toString()) ? lop.get(month.toString()).getAsInt() : 0);
        for (Map.Entry<String, JsonElement> e : pay.getAsJsonObject("earnings").entrySet()) {
            long amount = Math.round(e.getValue().getAsDouble() * s.paid / s.days);
            s.earning.put(e.getKey(), amount);
            s.gross += amount;
        }
        s.basic = s.earning.getOrDefault("Basic", 0L);
        s.pf = Math.round(s.basic * 0.12);
        s.vpf = pay.get("vpf").getAsLong();
        s.pension = Math.round(Math.min(s.basic, 15000) * 0.0833);
        s.employerPf = s.pf - s.pension;
        s.deduction.put("Provident Fund", s.pf);
        if (s.vpf > 0) s.deduction.put("Voluntary PF", s.vpf);
        s.deduction.put("Professional Tax", pay.get("professional_tax").getAsLong());
        s.deduction.put("Income Tax", pay.get("income_tax").getAsLong());
        for (long d : s.deduction.values()) s.deductions += d;
        s.net = s.gross - s.deductions;
        return s;
    }

    /** The slips of the financial year (April to March) up to and including this month. */
    private List<Slip> yearToDate(JsonObject pay, YearMonth month) {
        YearMonth start = YearMonth.of(month.getMonthValue() >= 4 ? month.getYear() : month.getYear() - 1, 4);
        List<Slip> slips = new ArrayList<>();
        for (YearMonth m : monthsOf(pay)) {
            if (!m.isBefore(start) && !m.isAfter(month)) slips.add(slip(pay, m));
        }
        return slips;
    }

    static String money(long amount) {
        return "\u20b9 " + String.format(Locale.ENGLISH, "%,d", amount);
    }

    private static JsonObject row(String type, String description, String amount, String style) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("description", description);
        o.addProperty("amount", amount);
        o.addProperty("style", style);
        return o;
    }

    private static JsonObject prevNext(List<YearMonth> months, YearMonth month) {
        int at = months.indexOf(month);
        YearMonth prev = at > 0 ? months.get(at - 1) : null;
        YearMonth next = at < months.size() - 1 ? months.get(at + 1) : null;
        JsonObject o = new JsonObject();
        o.addProperty("prev_month", prev == null ? "" : String.valueOf(prev.getMonthValue()));
        o.addProperty("prev_year", prev == null ? "" : String.valueOf(prev.getYear()));
        o.addProperty("next_month", next == null ? "" : String.valueOf(next.getMonthValue()));
        o.addProperty("next_year", next == null ? "" : String.valueOf(next.getYear()));
        return o;
    }

    // ---- screens ----

    private JsonObject myPay(Request request) throws Api.Unauthorized {
        JsonObject pay = payOf(Api.employee(request));
        if (pay == null) return Api.noRecords();
        List<YearMonth> months = monthsOf(pay);
        YearMonth month = monthAsked(request, months);
        if (month == null) return Api.noRecords();
        Slip s = slip(pay, month);
        JsonArray rows = new JsonArray();
        rows.add(row("header", TITLE.format(month), money(s.net), "big"));
        rows.add(row("info", "Paid days", s.paid + " of " + s.days, "normal"));
        rows.add(row("heading", "Earnings", "", "bold"));
        s.earning.forEach((k, v) -> rows.add(row("earning", k, money(v), "normal")));
        rows.add(row("total", "Gross Earnings", money(s.gross), "big"));
        rows.add(row("heading", "Deductions", "", "bold"));
        s.deduction.forEach((k, v) -> rows.add(row("deduction", k, money(v), "normal")));
        rows.add(row("total", "Total Deductions", money(s.deductions), "big"));
        JsonObject answer = Api.ok(rows);
        answer.add("prev_next_details", prevNext(months, month));
        return answer;
    }

    private JsonObject myContribution(Request request) throws Api.Unauthorized {
        JsonObject pay = payOf(Api.employee(request));
        if (pay == null) return Api.noRecords();
        List<YearMonth> months = monthsOf(pay);
        YearMonth month = monthAsked(request, months);
        if (month == null) return Api.noRecords();
        Slip s = slip(pay, month);
        long year = 0;
        for (Slip y : yearToDate(pay, month)) year += y.pfTotal();
        JsonArray rows = new JsonArray();
        rows.add(row("header", TITLE.format(month), money(s.pfTotal()), "big"));
        rows.add(row("employee", "Employee PF", money(s.pf), "normal"));
        rows.add(row("employee", "Voluntary PF", money(s.vpf), "normal"));
        rows.add(row("employer", "Employer PF", money(s.employerPf), "normal"));
        rows.add(row("employer", "Employer Pension (EPS)", money(s.pension), "normal"));
        rows.add(row("total", "Total", "Contribution this financial year: " + money(year), "normal"));
        JsonObject details = prevNext(months, month);
        details.add("trust", pay.get("pf_trust"));
        details.add("rpfc", pay.get("rpfc"));
        JsonObject answer = Api.ok(rows);
        answer.add("prev_next_details", details);
        return answer;
    }

    private JsonObject ctc(Request request) throws Api.Unauthorized {
        JsonObject pay = payOf(Api.employee(request));
        if (pay == null) return Api.noRecords();
        JsonArray rows = new JsonArray();
        rows.add(row("heading", "Annual Salary", "", "bold"));
        long gross = 0;
        for (Map.Entry<String, JsonElement> e : pay.getAsJsonObject("earnings").entrySet()) {
            long annual = e.getValue().getAsLong() * 12;
            gross += annual;
            rows.add(row("earning", e.getKey(), money(annual), "normal"));
        }
        rows.add(row("total", "Gross Salary", money(gross), "big"));
        long employerPf = Math.round(pay.getAsJsonObject("earnings").get("Basic").getAsLong() * 0.12) * 12;
        long bonus = pay.get("annual_bonus").getAsLong();
        rows.add(row("benefit", "Employer PF", money(employerPf), "normal"));
        rows.add(row("benefit", "Annual Bonus", money(bonus), "normal"));
        rows.add(row("total", "Cost to Company", money(gross + employerPf + bonus), "bold"));
        return Api.ok(rows);
    }

    // ---- PDFs ----

    interface Lines {
        List<String> of(Slip slip, JsonObject pay);
    }

    /** Answers {"content": Base64 PDF} for the month asked; pf marks the PF statements. */
    private JsonObject pdfOf(Request request, boolean pf, Lines lines) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        JsonObject pay = payOf(user);
        if (pay == null) return Api.fail("No pay data.");
        if (pf && request.route.endsWith("my_client_pf_card") && !pay.get("pf_trust").getAsString().equals("Y")) {
            return Api.fail("No PF trust account.");
        }
        if (pf && request.route.endsWith("my_client_pf_contribution") && !pay.get("rpfc").getAsString().equals("Y")) {
            return Api.fail("No RPFC account.");
        }
        YearMonth month = monthAsked(request, monthsOf(pay));
        if (month == null) return Api.fail("No pay data for this month.");
        List<String> text = new ArrayList<>();
        text.add(user.get("company_name").getAsString());
        text.add(user.get("employee_name").getAsString() + " (" + user.get("ecode").getAsString() + "), "
                + user.get("designation").getAsString());
        text.add("");
        text.addAll(lines.of(slip(pay, month), pay));
        JsonObject result = new JsonObject();
        result.addProperty("content", Base64.getEncoder().encodeToString(Api.pdfDocument(text)));
        return Api.ok(result);
    }

    private static String line(String label, long amount) {
        return String.format(Locale.ENGLISH, "%-28s Rs. %,12d", label, amount);
    }

    private List<String> payslipLines(Slip s) {
        List<String> l = new ArrayList<>();
        l.add("Payslip for " + TITLE.format(s.month));
        l.add("Paid days: " + s.paid + " of " + s.days);
        l.add("");
        l.add("Earnings");
        s.earning.forEach((k, v) -> l.add(line(k, v)));
        l.add(line("Gross Earnings", s.gross));
        l.add("");
        l.add("Deductions");
        s.deduction.forEach((k, v) -> l.add(line(k, v)));
        l.add(line("Total Deductions", s.deductions));
        l.add("");
        l.add(line("Net Pay", s.net));
        return l;
    }

    private List<String> taxLines(Slip s, JsonObject pay) {
        long gross = 0, pf = 0, pt = 0, tax = 0;
        List<Slip> ytd = yearToDate(pay, s.month);
        for (Slip y : ytd) {
            gross += y.gross;
            pf += y.pf + y.vpf;
            pt += y.deduction.get("Professional Tax");
            tax += y.deduction.get("Income Tax");
        }
        List<String> l = new ArrayList<>();
        l.add("Tax slip for " + TITLE.format(s.month) + " (financial year to date, " + ytd.size() + " months)");
        l.add("");
        l.add(line("Gross salary to date", gross));
        l.add(line("Provident Fund (80C)", pf));
        l.add(line("Professional Tax", pt));
        l.add(line("Taxable income to date", gross - pf - pt));
        l.add(line("Income tax deducted", tax));
        l.add(line("Income tax this month", s.deduction.get("Income Tax")));
        return l;
    }

    private List<String> pfLines(Slip s, JsonObject pay) {
        List<String> l = new ArrayList<>();
        l.add("PF contribution for " + TITLE.format(s.month));
        l.add("");
        l.add(line("Employee PF", s.pf));
        l.add(line("Voluntary PF", s.vpf));
        l.add(line("Employer PF", s.employerPf));
        l.add(line("Employer Pension (EPS)", s.pension));
        l.add(line("Total", s.pfTotal()));
        return l;
    }

    private List<String> pfCardLines(Slip s, JsonObject pay) {
        List<String> l = new ArrayList<>();
        l.add("PF trust card up to " + TITLE.format(s.month));
        l.add("");
        long total = 0;
        for (Slip y : yearToDate(pay, s.month)) {
            long month = y.pfTotal();
            total += month;
            l.add(line(TITLE.format(y.month), month));
        }
        l.add(line("Total this financial year", total));
        return l;
    }

    // ---- global payroll reports ----

    private JsonObject report(Request request) throws Api.Unauthorized {
        JsonObject user = Api.employee(request);
        JsonObject pay = payOf(user);
        String title = null;
        for (JsonElement r : seed.getAsJsonArray("reports")) {
            if (r.getAsJsonObject().get("type").getAsString().equals(request.field("report_type"))) {
                title = r.getAsJsonObject().get("title").getAsString();
            }
        }
        if (title == null) return Api.fail("Unknown report.");
        if (pay == null) return Api.noRecords();
        List<YearMonth> months = monthsOf(pay);
        YearMonth month = monthAsked(request, months);
        if (month == null) return Api.noRecords();
        Slip s = slip(pay, month);
        List<String> lines = request.field("report_type").equals("TAX") ? taxLines(s, pay) : payslipLines(s);
        JsonObject result = new JsonObject();
        if (request.field("type").equals("1")) {
            List<String> text = new ArrayList<>();
            text.add(user.get("employee_name").getAsString() + " (" + user.get("ecode").getAsString() + ")");
            text.addAll(lines);
            result.addProperty("content", Base64.getEncoder().encodeToString(Api.pdfDocument(text)));
            return Api.ok(result);
        }
        StringBuilder html = new StringBuilder("<html><body><h3>" + title + "</h3><pre>");
        for (String l : lines) html.append(l.replace("&", "&amp;").replace("<", "&lt;")).append('\n');
        html.append("</pre></body></html>");
        JsonObject pn = prevNext(months, month);
        result.addProperty("title", title + " - " + TITLE.format(month));
        result.addProperty("content", Base64.getEncoder().encodeToString(html.toString().getBytes(StandardCharsets.UTF_8)));
        result.addProperty("prevYear", pn.get("prev_year").getAsString());
        result.addProperty("prevMonth", pn.get("prev_month").getAsString());
        result.addProperty("nextYear", pn.get("next_year").getAsString());
        result.addProperty("nextMonth", pn.get("next_month").getAsString());
        result.addProperty("prevBatch", pn.get("prev_year").getAsString().isEmpty() ? "" : "1");
        result.addProperty("nextBatch", pn.get("next_year").getAsString().isEmpty() ? "" : "1");
        result.addProperty("extra1", request.field("extra1"));
        result.addProperty("extra2", request.field("extra2"));
        return Api.ok(result);
    }
}
