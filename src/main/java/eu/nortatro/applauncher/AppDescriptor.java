package eu.nortatro.applauncher;

import java.util.List;

/**
 * Descrive un'applicazione.
 * 
 */
public class AppDescriptor {
	/**
	 * Descrive un file presente sul repository remoto.
	 * 
	 */
	public static class File {
		private String name;
		private String version;
		private boolean doNotDelete;

		/**
		 * Ritorna il nome del file sul repository remoto.
		 * 
		 * @return nome del file
		 */
		public final String getName() {
			return name;
		}

		/**
		 * Imposta il nome del file sul repository remoto.
		 * 
		 * @param name
		 *          nome del file
		 */
		public final void setName(String name) {
			this.name = name;
		}

		/**
		 * Ritorna la versione del file sul repository remoto.
		 * 
		 * @return versione del file
		 */
		public final String getVersion() {
			return version;
		}

		/**
		 * Imposta la versione del file sul repository remoto.
		 * 
		 * @param version
		 *          versione del file
		 */
		public final void setVersion(String version) {
			this.version = version;
		}

		/**
		 * Indica se il file non può essere eliminato.
		 * 
		 * @return <code>true</code> se il file non può essere eliminato,
		 *         <code>false</code> altrimenti
		 */
		public final boolean isDoNotDelete() {
			return doNotDelete;
		}

		/**
		 * Imposta se il file non può essere eliminato.
		 * 
		 * @param doNotDelete
		 *          indica se il file non può essere eliminato
		 */
		public final void setDoNotDelete(boolean doNotDelete) {
			this.doNotDelete = doNotDelete;
		}

	} // classe File
	
	private String launchFile;
	private List<File> fileList;
	private List<String> optionList;

	/**
	 * Ritorna il nome del file sul repository remoto di avvio dell'applicazione.
	 * 
	 * @return nome del file di avvio
	 */
	public final String getLaunchFile() {
		return launchFile;
	}

	/**
	 * Indica il nome del file sul repository remoto di avvio dell'applicazione.
	 * 
	 * @param launchFile
	 *          nome del file di avvio
	 */
	public final void setLaunchFile(String launchFile) {
		this.launchFile = launchFile;
	}

	/**
	 * Ritorna la lista di opzioni da passare alla Java Virtual Machine all'avvio
	 * dell'applicazione.
	 * 
	 * @return opzioni da passare alla Java Virtual Machine
	 */
	public final List<String> getOptionList() {
		return optionList;
	}

	/**
	 * Imposta la lista di opzioni da passare alla Java Virtual Machine
	 * all'avvio dell'applicazione.
	 * 
	 * @param optionList
	 *          opzioni da passare alla Java Virtual Machine
	 */
	public final void setOptionList(List<String> optionList) {
		this.optionList = optionList;
	}

	/**
	 * Ritorna la lista di file sul repository remoto dell'applicazione.
	 * 
	 * @return lista di file dell'applicazione
	 */
	public final List<File> getFileList() {
		return fileList;
	}

	/**
	 * Imposta la lista di file sul repository remoto dell'applicazione.
	 * 
	 * @param fileList
	 *          lista di file dell'applicazione
	 */
	public final void setFileList(List<File> fileList) {
		this.fileList = fileList;
	}

} // classe AppDescriptor
