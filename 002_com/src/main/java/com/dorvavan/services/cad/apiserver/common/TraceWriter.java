package com.dorvavan.services.cad.apiserver.common;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

/**
 * classe TraceWriter.
 *
 */
public class TraceWriter extends Thread {
	private int level;
	private String msg;
	private String tracesFileName;
	private int maxNumberOfLine;
	private long sizeMax;
	// trace ref
	private Traces traces;

	// subject to internationalization
	private String PACKAGE = "com.dorvavan.services.cad.apiserver.common";
	private String Sep;
	private String SepDate = " ";	// espace sÈpare la date de l'heure
	private String SepTime = ":";	// deux points sÈpare l'heure

	/**
	 * CrÈe une trace.
	 *
	 * @param level  le nv de log
	 * @param msg    le message
	 * @param traces l'objet Traces de rÈfÈrence
	 */
	public TraceWriter(int level, String msg, Traces traces) {
		this.level = level;
		this.msg = msg;
		this.traces = traces;
		// par copie pour accÈlarer le traitement
		this.maxNumberOfLine = traces.getMaxNumberOfLine();
		this.sizeMax = traces.getSizeMax();
		// gÈnÈre un thread propre ‡ la trace
		this.start();
	}

	public void run() {

		String tracesLine = "";
		/**
		 * calcule le nom du fichier rÈfÈrence en analyse la date du jour
		 */
		GregorianCalendar gcal  = (GregorianCalendar)Calendar.getInstance();
		String timeStamp;

		String year = gcal.get(Calendar.YEAR)+"";
		// retrieve resource bundle
		ResourceBundle rbc = ResourceBundle.getBundle(PACKAGE + ".Traces");
		Sep = rbc.getString("Sep");

		String day = gcal.get(Calendar.DAY_OF_WEEK)+"";
		String sDay = rbc.getString ("D"+day);

		day = gcal.get(Calendar.DAY_OF_MONTH)+"";
		if (day.length() == 1)
			day = "0"+day ;

		String month = (gcal.get(Calendar.MONTH)+1) + "";
		if ( month.length() == 1)
			month = "0" + month ;
		String sMonth = rbc.getString ("M"+month);

		timeStamp = gcal.get(Calendar.DAY_OF_YEAR)+ SepTime;

		String hour = gcal.get(Calendar.HOUR_OF_DAY) + "";
		if (hour.length() == 1) {
			hour = "0"+hour;
		}
		timeStamp = timeStamp + hour;
		timeStamp = timeStamp + SepTime;

		String minute = gcal.get(Calendar.MINUTE)+"";
		if (minute.length() == 1) {
			minute="0"+minute;
		}
		timeStamp = timeStamp + minute;
		timeStamp = timeStamp + SepTime;

		String second = gcal.get(Calendar.SECOND)+"";
		if (second.length() == 1) {
			second="0"+second;
		}
		timeStamp = timeStamp+second;

		String tracesBaseFileName = traces.getBaseFileName()+"."+year+month+day;

		// grab lock for synchronization
		synchronized (Traces.class) {

			try {
				// writes in traces file
				tracesFileName = traces.getcurrentFileName();
				if (!tracesFileName.equals(tracesBaseFileName)) {
					traces.setFileName(tracesBaseFileName);
					// change la valeur du fichier courant
					tracesFileName = traces.getcurrentFileName();
				}

				// prepare the line to write
				tracesLine = timeStamp + Sep + level + Sep + msg;

				// writes the new line in file
				FileWriter logFile = new FileWriter(tracesFileName, true);
				logFile.write(tracesLine);
				logFile.flush();
				logFile.close();
			}
			catch (Exception e) {
			}
			// manage file's size are maxExceed
			traces.incLine2Write();
			traces.incSize(tracesLine.length());
			if (maxNumberOfLine != 0 || sizeMax != 0) {
				boolean shouldRename = false;
				if (maxNumberOfLine != 0 && traces.getLine2Write() >= maxNumberOfLine) {
					shouldRename = true;
				}
				else if (sizeMax != 0 && traces.getSize() >= sizeMax * 1024) {
					shouldRename = true;
				}
				if (shouldRename)
					renameFile();
			}
		}
		System.gc();
	}

	/**
	 * Change le nom courant en `.x'
	 *
	 */
	private void renameFile() {
		File currentRenamedLogFile = new File(tracesFileName);

		traces.incVersion();
		File newName = new File(tracesFileName + "." + traces.getVersion());
		// cherche le premier numÈro de version libre
		while (newName.exists()) {
			traces.incVersion();
			newName = new File(tracesFileName + "." + traces.getVersion());
		}

		// a failed rename (file never created, or locked) leaves the file as it is
		currentRenamedLogFile.renameTo(newName);

		// reset lines counter and size counter
		traces.resetLine2Write();
		traces.resetSize();
	}

}
