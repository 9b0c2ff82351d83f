/*
 * Writes the trace search page. The constructor reads the trace prefixes from Config, builds one
 * select option per prefix, wraps them in a fixed HTML page with two scripts and sends it after an
 * HTTP header. The form submits its fields by GET to GetTrace.class, where they become the
 * attributes of the getTraces command. Config errors are only logged to standard output, and the
 * browser then gets nothing.
 */
package com.dorvavan.services.cad.apiserver.http;

import com.dorvavan.services.cad.apiserver.common.Config;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Construction du formulaire de recherche des traces a partir des
 * traces trouvees dans le fichier de configuration APING et reecriture
 * sur le navigateur de la page HTTP 
 * 
 */
public class GetTraceInter {
    DataOutputStream browserOut;
   
    /**
     *	Constructeur de classe
     *
     */
    public GetTraceInter(DataOutputStream browserOut) 
    {
        this.browserOut = browserOut;
        try
        {
        	String form =  ""; 
        	String optionName = " ";
        	String optionValue = ""; 
        	// This is the number of alternateTrace elements. The loop below reads them with
        	// 1-based indexes from 1 to nbAltTraces, so a count of zero leaves only the main trace
        	// option.
        	int nbAltTraces  = Config.getNbElement("alternateTrace");
        	String HtmlBegin = null;
        	String HtmlOption= null;
        	System.out.println ("nbAltTraces : "+nbAltTraces);
        	
        	// The main option comes from the first trace element, index 1, so it heads the list
        	// and is the one selected by default.
        	optionName = Config.getParamAttribut("trace",1,"prefix");
        	optionValue = Config.getParamAttribut("trace",1,"path");
        	// This option has no value attribute, so the browser submits its text, which is the
        	// same prefix, as the pattern parameter.
        	HtmlOption = form + "<OPTION NAME="+
        	'"'+optionName + '"'+">"+optionName +
        	"</OPTION>\n";
        	for (int i = 0; i<nbAltTraces ; i++)
        	{
        		optionName = Config.getParamAttribut("alternateTrace",i+1,"prefix"); 	
        		HtmlOption = HtmlOption+"<OPTION value="+
	        	'"'+optionName + '"'+">"+optionName +
	        	"</OPTION>\n";
        	}	
        	
        	// On page load showtime fills both date fields with today's date as AAAAMMJJ and both
        	// time fields with the current time as HHMMSS, padding values below 10 with a zero
        	// (hour 9, minute 7, second 3 give "090703"). verifform refuses non-numeric fields,
        	// two empty dates, exactly one empty date (the ^ of the two tests) and a start date
        	// after the end date. If both times are empty it sets "000000" and "235959" and
        	// submits. Otherwise it also refuses exactly one empty time or a start time after the
        	// end time.
        	HtmlBegin = 
        	"<html><head>" + 
        	"<script>" + 
        	"function showtime()" + 
        	"{" + 
        	"var now = new Date();" + 
        	"var dayOfWeek = now.getDay(); " +
        	"var day = now.getDate(); " +
        	"var month = now.getMonth() + 1; " +
        	"var year = now.getFullYear(); " +
        	"var hour = now.getHours(); " +
        	"var min = now.getMinutes(); " +
        	"var sec = now.getSeconds(); " +
        	"var date = year + \"\" + (month > 9 ? month:\"0\" + month) + \"\" + (day > 9 ? day:\"0\" + day);" +
        	"document.Clock.fromDate.value = date;" +
        	"document.Clock.toDate.value = date; " +
        	"var heure = (hour > 9? hour:\"0\" + hour)+ \"\" + (min > 9? min:\"0\" + min)+ \"\" + (sec > 9? sec:\"0\" + sec);" +
        	"document.Clock.fromTime.value = heure;" +
        	"document.Clock.toTime.value = heure;}" + 
        	"function verifform(){"+
        	"if (isNaN(document.Clock.fromDate.value)){"+
        	"alert(\"Le champ date de d\u00E9but pas coh\u00E9rent, veuillez recommencer\");"+
        	"document.Clock.fromDate.focus(); return false;}"+
        	"else if (isNaN(document.Clock.toDate.value)){"+
        	"alert(\"Le champ date de fin n'est pas coh\u00E9rent, veuillez recommencer\");"+
        	"document.Clock.toDate.focus(); return false;}"+
        	"else if (isNaN(document.Clock.fromTime.value)){"+
        	"alert(\"Le champ heure de d\u00E9but n'est pas coh\u00E9rent, veuillez recommencer\");"+
        	"document.Clock.fromTime.focus(); return false;}"+
        	"else if (isNaN(document.Clock.toTime.value)){"+
        	"alert(\"Le champ heure de fin n'est pas coh\u00E9rent, veuillez recommencer\");"+
        	"document.Clock.toTime.focus(); return false;}"+
        	"else if ((document.Clock.fromDate.value == \"\")&(document.Clock.toDate.value == \"\")) {"+
        	"alert(\"vous n'avez pas saisi les dates, veuillez recommencer\");"+    
		    "document.Clock.fromDate.focus();   return false;   }"+  
            "else if ((document.Clock.fromDate.value == \"\")^(document.Clock.toDate.value == \"\")){"+  
		    "alert(\"vous n'avez pas saisi une des dates, veuillez recommencer\"); document.Clock.fromDate.focus();return false;   }"+    
            "else if (document.Clock.fromDate.value > document.Clock.toDate.value){"+
		    "alert(\"Les champs date ne sont pas coh\u00E9rents, veuillez recommencer\");"+
		    "document.Clock.fromDate.focus(); return false;}"+
		    "else if ((document.Clock.toTime.value == \"\") & (document.Clock.fromTime.value == \"\")){" +
		    "document.Clock.fromTime.value = \"000000\";"+
            "document.Clock.toTime.value = \"235959\"; return true;  }" +
			"else if ((document.Clock.fromTime.value == \"\")^(document.Clock.toTime.value == \"\")){"+
		    "alert(\"vous n'avez pas saisi une des heures, veuillez recommencer\");"+    
		    "document.Clock.fromTime.focus();return false;} " +
		    "else if (document.Clock.fromTime.value > document.Clock.toTime.value){"+
		    "alert(\"Les champs horaires ne sont pas coh\u00E9rents, veuillez recommencer\");"+
		    " document.Clock.fromTime.focus();  return false;  }"+
        	"}"+
        	"</script>" +
        	"<title>SIPS ADMIN</title>" + 
        	"</head>" + 
        	"<body BGCOLOR=\"FFFFFF\" TEXT=\"000000\" onload=\"showtime()\">" + 
        	"<center><BR><BR>" +
        	"<FORM METHOD=\"GET\" ACTION=\"GetTrace.class\" name=\"Clock\" onSubmit=\"return verifform()\">" +
        	"<table border=0>" +
        	"<TR>" +
            "<TD COLSPAN=2>Choisissez le type de traces</TD>" +
            "<TD>" +
            "<SELECT name=\"pattern\">" +
            HtmlOption+
            "</SELECT>"+
        	"</TD>"+
        	"</TR>"+
        	//pour debuter les traces date systeme AAAAMMJJ
        	"<TR>"+
        	"<TD>Date de d&eacute;but</TD>"+
        	"<TD>( AAAAMMJJ )</TD>"+
        	"<TD><input type=\"text\" name=\"fromDate\" SIZE=\"10\" MAXLENGHT=\"12\"></TD>"+
        	"</TR>"+
            //pour terminer les traces date systeme AAAAMMJJ
        	"<TR>"+
        	"<TD>Date de fin</TD>"+
        	"<TD>( AAAAMMJJ )</TD>"+
        	"<TD><INPUT type=text name=\"toDate\" SIZE=\"10\" MAXLENGHT=\"12\"></TD>"+
        	"</TR>"+
        	//pour debuter les traces heure systeme HHMMSS
        	"<TR>"+
        	"<TD>Heure de d&eacute;but</TD>"+
        	"<TD>( HHMMSS )</TD>"+
        	"<TD><INPUT type=text name=\"fromTime\" SIZE=\"10\" MAXLENGHT=\"12\"></TD>"+
        	"</TR>"+
            //pour terminer les traces heure systeme HHMMSS
        	"<TR>"+
        	"<TD>Heure de fin</TD>"+
        	"<TD>( HHMMSS )</TD>"+
        	"<TD><INPUT type=text name=\"toTime\" SIZE=\"10\" MAXLENGHT=\"12\"></TD>"+
        	"</TR>"+
        	"<TR>"+
        	"<TD colspan=2 height=60 valign=bottom><center>"+
        	"<INPUT type=\"submit\" value=\"Chercher\">"+
        	"<input type=\"button\" value=\"Retour\" name=\"retour\" OnClick=\"history.back()\"/>" +
        	"</center></TD>"+
        	"</TR>"+
        	"</FORM>"+
        	"</table>"+
        	"</center>"+
        	"</body>"+
        	"</html>";
	    	 
	    // The page goes out only after it is fully built, so an exception from Config leaves the
	    // browser with no response at all.
	    writeln("HTTP/1.0 200 OK");
	    write("Content-Type: text/html\n\n");
	    // The query this form submits holds exactly pattern, fromDate, toDate, fromTime and
	    // toTime, in document order, because the Retour button is of type button and the submit
	    // button has no name. GetTrace reads exactly five entries.
	    write(HtmlBegin);
	    
        } 
        catch (Exception e) 
        {	
           	System.out.println("Exception getTraceInter: "+e.getMessage());
        }
    }
    private void writeln(String s) 
    {
        write(s + "\r\n");
    }

    private void write(String s) 
    {
    	byte[] b = s.getBytes();
    	write(b, 0, b.length);
    }

    /**
     * Write errors on the browser stream are ignored, so a closed connection does not raise out of
     * the constructor.
     */
    private void write(byte[] b, int off, int len)
    {
    	try 
    	{
    	 browserOut.write(b, off, len);
  	    }catch (IOException e) 
  	    {
  	    } 
    }
}
