package eu.nortatro.applauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Scrive lo stream ricevuto in un file.
 * 
 */
public class FileWriter implements StreamReader {

	private static final int BUFFER_SIZE = 1048576;

	private final File file;
	private final byte buf[];

	/**
	 * Costruttore con impostazione del file fisico su cui scrivere il contenuto
	 * dello stream.
	 * 
	 * @param dir
	 *          cartella del file
	 * @param fileName
	 *          nome del file
	 * @throws Exception
	 *           in caso di errore
	 */
	public FileWriter(File dir, String fileName) throws Exception {
		file = new File(dir, fileName);
		String basePath = dir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new Exception("Percorso del file non valido: " + fileName);
		}
		buf = new byte[BUFFER_SIZE];
	}

	@Override
	public void readFromStream(InputStream is) throws Exception {
		int b;
		OutputStream os = new FileOutputStream(file);
		try {
			while ((b = is.read(buf)) > 0) {
				os.write(buf, 0, b);
			}
		} finally {
			os.close();
		}
	}
}
