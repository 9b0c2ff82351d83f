/*
 * Keeps the process-wide status counters and timestamps of the request server in static fields.
 * initStatus records the start date and time, zeroes the counters and looks up the RMI trace
 * server. RequestThread updates the last service or command and its count for each request.
 * getStatus renders everything as an XML response, and traceStatus sends a plain-text dump to the
 * trace server. Dates are formatted as year/MM/dd and times as HH:mm:ss from the default calendar.
 */
package com.dorvavan.services.cad.apiserver.papi;

import com.dorvavan.services.cad.apiserver.common.Config;
import com.dorvavan.services.cad.apiserver.watchdog.RmiInterface;

import java.rmi.Naming;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Status {

        /**
         * Passed by InitComponents to each component's APIRegister, so it must be set before
         * InitComponents.init runs.
         */
        private static String mode;
	private static String startDate;
	private static String startTime;
	private static String lastServiceDate;
	private static String lastServiceTime;
	private static String lastServiceName;
	private static String lastCommandDate;
	private static String lastCommandTime;
	private static String lastCommandName;
	/**
	 * Incremented only through the synchronized inc methods, which lock Status.class so that
	 * concurrent RequestThreads do not lose counts.
	 */
	private static int nbService;
	private static int nbCommand;
	private static int nbError;
	private static int nbFatal;
	private static String PACKAGE = "com.dorvavan.services.cad.apiserver.common";
	/**
	 * Separators used by getDate and getTime.
	 */
	private static String SepDate = "/";
	private static String SepTime = ":";


        private static RmiInterface writeTraces;


	/**
	 * If the survPort parse or the lookup fails, writeTraces stays null and traceStatus then does
	 * nothing, because its call fails inside an empty catch.
	 */
	public static void initStatus() {
		setStartDate();
		setStartTime();
		setNbService(0);
		setNbCommand(0);
		setNbError(0);
		setNbFatal(0);

		      try {
			      int survPort = Integer.parseInt(Config.getParam("survPort"));
			      String unePartieUrl = "rmi://localhost:" + survPort + "/";
			      writeTraces = (RmiInterface)Naming.lookup(unePartieUrl + "ServeurRMI");
			      
		      }
		      catch (Exception e) {
		      }
	}

        public static void setMode(String mode) {
	         Status.mode = mode;
	}
	public static String getMode() {
		return Status.mode;
	}

	public static void setStartDate() {
		Status.startDate = Status.getDate();
	}
	public static String getStartDate() {
		return Status.startDate;
	}

	public static void setStartTime() {
		Status.startTime = Status.getTime();
	}
	public static String getStartTime() {
		return Status.startTime;
	}

	/**
	 * Date and time are read by separate calls, so across midnight the stored date can belong to
	 * the previous day while the time reads 00:00:00.
	 */
	public static void setLastServiceDate() {
		Status.lastServiceDate = Status.getDate();
	}
	public static String getLastServiceDate() {
		return Status.lastServiceDate;
	}

	public static void setLastServiceTime() {
		Status.lastServiceTime = Status.getTime();
	}
	public static String getLastServiceTime() {
		return Status.lastServiceTime;
	}

	public static void setLastServiceName(String name) {
		Status.lastServiceName = name;
	}
	public static String getLastServiceName() {
		return Status.lastServiceName;
	}


	public static void setLastCommandDate() {
		Status.lastCommandDate = Status.getDate();
	}
	public static String getLastCommandDate() {
		return Status.lastCommandDate;
	}

	public static void setLastCommandTime() {
		Status.lastCommandTime = Status.getTime();
	}
	public static String getLastCommandTime() {
		return Status.lastCommandTime;
	}

	public static void setLastCommandName(String name) {
		Status.lastCommandName = name;
	}
	public static String getLastCommandName() {
		return Status.lastCommandName;
	}


	public static void setNbService(int nb) {
		Status.nbService = nb;
	}
	public static synchronized void incNbService() {
		Status.nbService++;
	}
	public static int getNbService() {
		return Status.nbService;
	}

	public static void setNbCommand(int nb) {
		Status.nbCommand = nb;
	}
	public static synchronized void incNbCommand() {
		Status.nbCommand++;
	}
	public static int getNbCommand() {
		return Status.nbCommand;
	}

	public static void setNbError(int nb) {
		Status.nbError = nb;
	}
	public static synchronized void incNbError() {
		Status.nbError++;
	}
	public static int getNbError() {
		return Status.nbError;
	}

	public static void setNbFatal(int nb) {
		Status.nbFatal = nb;
	}
	public static synchronized void incNbFatal() {
		Status.nbFatal++;
	}
	public static int getNbFatal() {
		return Status.nbFatal;
	}

	
	/**
	 * Before the first service or command, the last-request fields are null and appear as "null"
	 * in the attributes.
	 */
	public static String getStatus() {

		return "<response component=\"status\" name=\"getStatus\">"+
				"<getStatus "+"startDate=\""+Status.getStartDate()+"\" "+"startTime=\""+Status.getStartTime()+"\" "+
					"serverDate=\""+Status.getDate()+"\" "+"serverTime=\""+Status.getTime()+"\" "+
					"serviceCount=\""+Status.getNbService()+"\" "+"commandCount=\""+Status.getNbCommand()+"\" "+
					"errorCount=\""+Status.getNbError()+"\" "+"fatalCount=\""+Status.getNbFatal()+"\" >"+
					"<lastRequest "+"Date=\""+Status.getLastServiceDate()+"\" "+"Time=\""+Status.getLastServiceTime()+"\" "+
						"Name=\""+Status.getLastServiceName()+"\" >"+
					"</lastRequest>"+
					"<lastCommand "+"Date=\""+Status.getLastCommandDate()+"\" "+"Time=\""+Status.getLastCommandTime()+"\" "+
						"Name=\""+Status.getLastCommandName()+"\" >"+
					"</lastCommand>"+
				"</getStatus>"+
			"</response>";
	}

	/**
	 * Sends the same values as getStatus, one per line, at normal trace level.
	 */
	public static void traceStatus(int pseudoPid) {

		String status =
			"STATUS SERVEUR \n"+
			"startDate="+Status.getStartDate()+"\n"+"startTime=\""+Status.getStartTime()+"\n"+
			"serverDate=\""+Status.getDate()+"\n"+"serverTime=\""+Status.getTime()+"\n"+
			"lastServiceDate=\""+Status.getLastServiceDate()+"\n"+"lastServiceTime=\""+Status.getLastServiceTime()+"\n"+
			"lastServiceName=\""+Status.getLastServiceName()+"\n"+
			"lastCommandDate=\""+Status.getLastCommandDate()+"\n"+"lastCommandTime=\""+Status.getLastCommandTime()+"\n"+
			"lastCommandName=\""+Status.getLastCommandName()+"\n"+
			"nbService=\""+Status.getNbService()+"\n"+
			"nbCommand=\""+Status.getNbCommand()+"\n"+
			"nbError=\""+Status.getNbError()+"\n"+
			"nbFatal=\""+Status.getNbFatal()+"\n"+
			"FIN STATUS";

		try {
			writeTraces.rmiNormal(pseudoPid, status);
		}
		catch (Exception e) {
		}
	}

	private static String getDate() {
		GregorianCalendar now = (GregorianCalendar) Calendar.getInstance();
		String YearInt    = String.valueOf(now.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so index 2 becomes "3" and is padded to "03"; day 5
		// likewise becomes "05".
		String MonthInt   = String.valueOf((now.get(Calendar.MONTH)) + 1) ;
		if (MonthInt.length()== 1) {
			MonthInt = "0"+MonthInt ;
		}

		String DateInt    = String.valueOf(now.get(Calendar.DATE));
		if (DateInt.length() == 1) {
			DateInt = "0" + DateInt ;
		}
		return YearInt+SepDate+MonthInt+SepDate+DateInt+"" ;

	}

	private static String getTime() {

		GregorianCalendar now = (GregorianCalendar) Calendar.getInstance();
        // HOUR_OF_DAY gives 0-23, so 9:05:07 is rendered "09:05:07".
        String HoursInt   = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
		if (HoursInt.length()== 1) {
			HoursInt = "0" + HoursInt ;
		}

		String MinuteInt  = String.valueOf(now.get(Calendar.MINUTE));
		if   (MinuteInt.length()== 1) {
			MinuteInt = "0"+MinuteInt;
		}

		String SecondInt  = String.valueOf(now.get(Calendar.SECOND));
		if   (SecondInt.length()== 1) {
			SecondInt = "0"+SecondInt;
		}
		return HoursInt+SepTime+MinuteInt+SepTime+SecondInt ;
	}

}
