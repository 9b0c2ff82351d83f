/*
 * Builds HTML fragments as strings for a debug panel and an error box; nothing is written out, and
 * callers concatenate the results.
 */
package com.dorvavan.services.cad.commonpay.util;

public class DisplayHtmlDebug
{
  DisplayHtmlDebug()
  {
  }
    /**
     * Opens a 700-pixel table with a shaded title row but leaves TBODY and TABLE open, so it must
     * be followed by displayFooterTable, with any displayElementTable rows placed between.
     */
    public static String displayTable(String title)
    {
      String htmlTable = "<TABLE style=\"BORDER-RIGHT: #000000 1px solid; " +
      "BORDER-TOP: #000000 1px solid; FONT-SIZE: 75%; BORDER-LEFT: " +
      "#000000 1px solid; BORDER-BOTTOM: #000000 1px solid; font-family: " +
      "sans-serif; border-collapse: collapse;\" cellPadding=3 " +
      "width=700><TBODY><TR style=\"background-color: #9999cc\"><TD align=middle>" +
      "<B>" + title + "</B></TD>" +
      "</TR>";

      return htmlTable;
    }


    /**
     * Unlike displayTable, returns a complete, closed table with a red API ERROR header and the
     * content as its single row.
     */
    public static String displayErrorTable(String content)
    {
      String htmlTable = "<TABLE style=\"BORDER-RIGHT: #ff0000 1px solid; " +
      "BORDER-TOP: #ff0000 1px solid; FONT-SIZE: 75%; BORDER-LEFT: " +
      "#ff0000 1px solid; BORDER-BOTTOM: #ff0000 1px solid; font-family: " +
      "sans-serif; border-collapse: collapse;\" cellPadding=3 " +
      "width=700><TBODY><TR style=\"background-color: #ff0000\"><TD align=middle>" +
      "<B>API ERROR</B></TD></TR>"+
      "<TR><TD>" + content + "</TD></TR>" +
      "</TBODY>" +
      "</TABLE>";
      return htmlTable;
    }

    public static String displayElementTable(String content)
    {
      String htmlTable = "<TR><TD>" + content + "</TD></TR>";

      return htmlTable;
    }

    /**
     * Opens a centered DIV that only displayFooterDebug closes, so the two must be emitted as a
     * pair around the debug rows.
     */
    public static String displayHeaderDebug()
    {
      String htmlTable = "<DIV align=\"center\">"
                          +displayTable("DEBUG MODE")+
                          displayFooterTable();


      return htmlTable;
    }

    public static String displayFooterTable ()
    {
      String htmlTable = "</TBODY></TABLE><BR>";

      return htmlTable;
    }

    public static String displayFooterDebug ()
    {
      String footer = "END DEBUG MODE";
      String htmlTable = displayTable(footer)+displayFooterTable() + "</DIV><BR>";
      return htmlTable;
    }
}
