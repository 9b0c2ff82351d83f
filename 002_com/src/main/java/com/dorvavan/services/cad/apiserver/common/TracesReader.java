/*
 * Serves trace lines over RMI for a getTraces XML command. The constructor resolves the directory
 * for the requested prefix from the trace or alternateTrace settings, lists the matching files
 * sorted by modification date, and narrows them to a date window. Each getTrace call then advances
 * the read cursor of its own Traces object and skips lines outside the optional time window, so
 * calls form one sequence that ends with EOT.
 */
package com.dorvavan.services.cad.apiserver.common;

import com.dorvavan.services.cad.apiserver.watchdog.TracesReaderInterface;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

public class TracesReader extends UnicastRemoteObject implements
	TracesReaderInterface {

	private Traces traces;
	private Vector filteredList;
	private Dom domStruct;
	/**
	 * Remembers whether the last timed line fell inside the window, so a line with no readable
	 * time follows the verdict of the line before it.
	 */
	private boolean writePreviousLine = false;

	public TracesReader(String strXMLcmd) throws APINGException, RemoteException {

		domStruct = new Dom(strXMLcmd, false);
		traces = new Traces();

		String pattern = domStruct.getFirstElementAttributBis("getTraces", "pattern");
		String path = "";
		if (Config.getParamAttribut("trace", 1, "prefix").
			compareTo(pattern) == 0)
			path = Config.getParamAttribut("trace", 1, "path");
		else {
			// If no prefix equals the pattern, path stays empty; a later matching alternateTrace
			// entry overrides an earlier one.
			int nbElement = Config.getNbElement("alternateTrace");
			for (int i = 0; i < nbElement; i++)
				if (Config.getParamAttribut("alternateTrace", i + 1, "prefix").
					compareTo(pattern) == 0)
					path = Config.getParamAttribut("alternateTrace", i + 1, "path")
						;
		}
		filteredList = applyFilter(traces.listTraces(path, pattern), path);
	}

	private Vector applyFilter(String[] list, String path) {
		int index = 0;
		Vector filteredList = new Vector();

		if ((domStruct.getFirstElementAttributBis("getTraces", "fromDate") !=
			null) && (domStruct.getFirstElementAttributBis("getTraces", "toDate")
			!= null)) {
			int firstDate = list.length == 0 ? 0 : fileDate(list[0]);
			int from = Integer.parseInt(domStruct.getFirstElementAttribut("getTraces",
				"fromDate"));
			int to = Integer.parseInt(domStruct.getFirstElementAttribut("getTraces",
				"toDate"));
			String toStr = domStruct.getFirstElementAttribut("getTraces", "toDate");
			if (firstDate < from)
				while ((index < list.length) && (fileDate(list[index]) < from))
					index++;
			// Takes files dated no later than to until the first name containing toStr; the next
			// loop takes the run of names containing it. Both stop at the first file dated after
			// to.
			while ((index < list.length) && (list[index].indexOf(toStr) < 0) &&
				(Integer.parseInt(list[index].
					substring(list[index].indexOf(".") + 1, (list[index].
				indexOf(".") + 1) + 8)) <= to)) {
				filteredList.add(path + System.getProperty("file.separator") + list[
					index]);
				index++;
			}
			while ((index < list.length) && (list[index].indexOf(toStr) >= 0) &&
				(Integer.parseInt(list[index].
					substring(list[index].indexOf(".") + 1, (list[index].
				indexOf(".") + 1) + 8)) <= to)) {
				filteredList.add(path + System.getProperty("file.separator") + list[
					index]);
				index++;
			}
		}

		else if (domStruct.getFirstElementAttributBis("getTraces", "date") != null)
		{
			String date = domStruct.getFirstElementAttribut("getTraces", "date");

			// Skips to the first name containing the date text and keeps only the contiguous run
			// that contains it.
			while ((index < list.length) && (list[index].indexOf(date) < 0))
				index++;
			while ((index < list.length) && (list[index].indexOf(date) >= 0)) {
				filteredList.add(path + System.getProperty("file.separator") + list[
					index]);
				index++;
			}
		} else {		// fichier de traces du jour

			// With no date attribute, today's files are chosen: year plus zero-padded month and
			// day, the suffix Traces gives its file names.
			GregorianCalendar gcal = (GregorianCalendar)Calendar.getInstance();
			String day = gcal.get(Calendar.DAY_OF_MONTH) + "";
			if (day.length() == 1)
				day = "0" + day;

			String month = (gcal.get(Calendar.MONTH) + 1) + "";
			if (month.length() == 1)
				month = "0" + month;

			String year = gcal.get(Calendar.YEAR) + "";
			String date = year + month + day;

			while ((index < list.length) && (list[index].indexOf(date) < 0))
				index++;
			while ((index < list.length) && (list[index].indexOf(date)) >= 0) {
				filteredList.add(path + System.getProperty("file.separator") + list[
					index]);
				index++;
			}
		}
		return filteredList;
	}

	// the eight digits of the date that follow the prefix of a trace file name
	private static int fileDate(String name) {
		return Integer.parseInt(name.substring(name.indexOf(".") + 1, (name.indexOf(".") + 1) + 8));
	}

	public String getTrace() {
		String trace;
		// Read errors come back from readTraces as message text and go through the time filter
		// like lines.
		while ((trace = traces.readTraces(filteredList)) != "EOT") {
			if (applyTimeFilter(trace))
				return trace;
		}
		return trace;
	}

	public boolean applyTimeFilter(String trace) {
		int index = 0;

		if ((domStruct.getFirstElementAttributBis("getTraces", "fromTime") != null) &&
			(domStruct.getFirstElementAttributBis("getTraces", "toTime") != null)) {
			trace.indexOf(":");
			int timeTrace = 0;
			try {
				String timeStr = "";
				// Reads the eight characters after the first colon, which TraceWriter writes after
				// the day of year. For example, 45:09:05:30 yields 09:05:30, joined as 090530 and
				// compared as an HHMMSS number.
				timeStr = trace.substring(trace.indexOf(":") + 1, (trace.indexOf(":") +
					1) + 8);
				StringTokenizer st = new StringTokenizer(timeStr, ":");
				timeStr = st.nextToken() + st.nextToken() + st.nextToken();
				timeTrace = Integer.parseInt(timeStr);
			} catch (Exception e) {
				if (writePreviousLine)
					return true;
				else
					return false;
			}
			int fromTimeTrace = Integer.parseInt(domStruct.getFirstElementAttribut(
				"getTraces", "fromTime"));
			int toTimeTrace = Integer.parseInt(domStruct.getFirstElementAttribut(
				"getTraces", "toTime"));
			if ((timeTrace >= fromTimeTrace) && (timeTrace <= toTimeTrace)) {
				writePreviousLine = true;
				return true;
			} else {
				writePreviousLine = false;
				return false;
			}
		} else
			return true;
	}

}
