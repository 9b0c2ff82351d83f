package com.dorvavan.services.cad.apiserver.common;

import com.dorvavan.services.cad.common.SIPSException;
import com.dorvavan.services.cad.common.util.FrenchTimeZone;
import com.dorvavan.services.cad.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * classe Traces
 */
public class Traces {

    private String tracesFileNameBase;			// Current traces file base
	private String tracesFileName;              // Current traces FILE base filename
	private int traceLevel;                     // Current trace maximum level
	private int maxNumberOfLine;                // number of line allow on log file
	private long sizeMax;                       // size allow on logfile (in Kbytes)
	private int line2Write;                     // Number of lines
	private int version;
	private long size;
	// subject to internationalization
	private String PACKAGE = "com.dorvavan.services.cad.apiserver.common";
	private String Sep; // sÈparateur de champ

	private long offset = 0;
	private int fileNumber = 0;

    /**
     * crÈe un objet Traces
     */
    public Traces() {
    }

	/**
	 * CrÈe un objet Traces
	 *
	 * @param tracesFileNameBase	l'adresse du fichier traces (sans l'extension)
	 * @param traceLevel	le niveau sup de sauvegarde des traces
	 * @param nbLigne		la longueur max d'un fichier
	 * @param sizeMax		la taille max d'un fichier (en Ko)
	 */
	public Traces(String tracesFileNameBase, int traceLevel, int nbLigne, long
				  sizeMax) throws APINGException {

		// les datas
		this.tracesFileNameBase = tracesFileNameBase;

		// retrieve resource bundle
		Sep = ResourceBundle.getBundle(PACKAGE + ".Traces").getString("Sep");

		// build the fileName by default
		GregorianCalendar gcal = (GregorianCalendar)Calendar.getInstance();

		String day =  gcal.get(Calendar.DAY_OF_MONTH)+"";
		if (day.length() == 1)
			day = "0"+day ;
		String month =  (gcal.get(Calendar.MONTH)+1) +"";
		if (month.length() == 1)
			month = "0"+month ;

		String year =  gcal.get(Calendar.YEAR)+"";
		tracesFileName = tracesFileNameBase + "." + year + month + day;
		this.traceLevel = traceLevel;
		this.maxNumberOfLine = nbLigne;
		this.sizeMax = sizeMax;

		// vÈrifie que le rÈpertoire est valide
		try {
			check();
		}
		catch (APINGException bme) {
			throw bme;
		}

		FrenchTimeZone.set();
		File f = new File(tracesFileName);
		if (f.exists()) {
			line2Write = numberOfLines(tracesFileName);
			size = f.length();
		}
		else {
        	line2Write = 0;
			size = 0;
		}

		version = 0;
    }

	private int numberOfLines(String filePath) {
		int nbOfLines = 0;
		try {
			BufferedReader br = new  BufferedReader(new FileReader(filePath));
			while (br.readLine() !=  null)
				++nbOfLines;
			br.close(); // ferme le fichier
		}
		catch (IOException ioe) {
			nbOfLines = 0;
		}
		return nbOfLines;
	}

	private void check() throws APINGException {
		String fileSeparator = System.getProperty("file.separator");
		String[] splittedFile = StringUtil.split(fileSeparator, tracesFileName);
		String mainDir = splittedFile[0];
		for (int i = 1; i < splittedFile.length - 1; i++)
			mainDir += fileSeparator + splittedFile[i];
		File f = new File(mainDir);
		if (!f.isDirectory())
			// <directory> is not a valid directory
			throw new APINGException("Can't log : <"+mainDir+"> is not a valid " +
				"directory");
		else if (!f.canWrite())
			// <directory> is not a writable
			throw new APINGException("Can't log : <"+mainDir+"> is not a valid " +
				"directory");
	}

	public void setFileName(String tracesFileName) throws SIPSException {

		String prevTracesFileName = this.tracesFileName;
		try {
			this.tracesFileName = tracesFileName;
			this.check();
		}
		catch (Exception ge) {
			this.tracesFileName = prevTracesFileName;
			throw new SIPSException("Cannot change traces file");
		}
		// mise ‡ zÈro des compteurs apres crÈation d'un nouveau fichier
		this.line2Write = 0;
		this.version = 0;
		this.size = 0;
	}

	public String getBaseFileName() {
		return tracesFileNameBase;
	}

	public String getcurrentFileName() {
		return tracesFileName;
	}

	public long getSizeMax() {
		return sizeMax;
	}

	public int getMaxNumberOfLine() {
		return maxNumberOfLine;
	}

	public int getLine() {
		return this.line2Write;
	}

	// for a newly line
	public synchronized void lf() {
		try {
			FileWriter logFile = new FileWriter(this.tracesFileName, true);
			logFile.write("\n");
			logFile.flush();
			logFile.close();
		}
		catch (Exception e) {
		}
	}

	/**
	 * method write()
	 *
	 * Les niveaux 0, 1 et 2 sont toujours tracÈs, les autres seulement
	 * s'ils ne dÈpassent pas le niveau de trace courant.
	 */
	public void write(String msg, int tracesLevel) {
		if ((tracesLevel == 0 || tracesLevel == 1 || tracesLevel
			== 2)) {
			new TraceWriter(tracesLevel ,msg, this);
		}
		else if (tracesLevel <= this.traceLevel) {
			new TraceWriter(tracesLevel, msg, this);
		}
	}

	public void write(String sys, int tracesLevel, String proc) {
		this.write(sys + Sep + proc, tracesLevel);
	}

	public void writeln(String msg, int tracesLevel) {
		this.write(msg + "\n", tracesLevel);
	}

	public void writeln(String sys, int tracesLevel, String proc) {
		this.writeln(sys + Sep + proc, tracesLevel);
	}

    /**
     * liste les fichiers traces
     *
     * @param dir le rÈpertoire
     * @param mask le masque des fichiers traces
     * @return la liste des fichiers satisfaisants le filtre
     */
    public String[] listTraces(String dir, String mask) {
        File MyDirTraces = new File(dir);
        // Filtre pour isoler les fichiers de traces
		final String maskz = mask;
		final String dirz = dir;
		String [] tracesFilesDirOnly;
        if (maskz.equals("*")) {
            FilenameFilter FilterTraces = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return (new File(dirz, name)).isFile();
                }
            };
            tracesFilesDirOnly = MyDirTraces.list(FilterTraces);
        }
        else {
            FilenameFilter FilterTraces = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return (name.startsWith(maskz) && (new File(dirz, name)).
                        isFile());
                }
            };
            tracesFilesDirOnly = MyDirTraces.list(FilterTraces);
        }
        // un peu de tri (sur la date de derniËre modification du fichier)
        Arrays.sort(tracesFilesDirOnly, new CreationDateComparator
            (dir));
        return tracesFilesDirOnly;
    }

	/**
	 * class CreationDateComparator
	 */
	private class CreationDateComparator
		implements Comparator {
		/*
		 * on compare deux fichiers de mask.xxxxx sur leur date de derniËre
		 * modification
		 */
		String directory;

		public CreationDateComparator(String dir) {
			this.directory = dir;
		}

		public int compare(Object o1, Object o2) {
			String filename1 = o1.toString();
			String filename2 = o2.toString();
			File f1 = new File(directory, filename1);
			File f2 = new File(directory, filename2);
			long l1 = f1.lastModified();
			long l2 = f2.lastModified();
			if (l1 != l2)
				return (l1 < l2) ? -1 : 1; // trie par date ascendant
			else
				return filename2.length() - filename1.length();
		}
	}

	public String readTraces(Vector fileList) {
		String traceLine = "";
		try {
			if (fileList.size() == 0)
				return "EOT";
			RandomAccessFile raf = new RandomAccessFile(new File(fileList.get(fileNumber).toString()),"r");
			raf.seek(offset);
			if ((traceLine = raf.readLine()) != null)
				offset = raf.getFilePointer();
			else {
				raf.close();
				offset = 0;
				fileNumber++;
				if (fileNumber < fileList.size())
					return readTraces(fileList);
			    else
				    return "EOT";
			}
			raf.close();
		} catch (FileNotFoundException fnfe) {
			return fnfe.getMessage();
		} catch (IOException ioe) {
			return ioe.getMessage();
		}
		return traceLine;
	}

	public void incSize(int incrementation) {
		size += incrementation;
	}

	public long getSize() {
		return size;
	}

	public void resetSize() {
		size = 0;
	}

	public void incLine2Write() {
		line2Write ++;
	}

	public int getLine2Write() {
		return line2Write;
	}

	public void resetLine2Write() {
		line2Write = 0;
	}

	public void incVersion() {
		version ++;
	}

	public int getVersion() {
		return version;
	}

}
