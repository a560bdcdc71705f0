/*
 * Swing window that shows the launcher's messages and stops the application when the user closes
 * it. The constructor builds the content through the lazy get methods, so the text area exists
 * before printMessage can run. printMessage may be called from any thread, because the append is
 * handed to the event dispatch thread.
 */
package eu.nortatro.applauncher;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Frame container del message printer dell'applicazione.
 * 
 */
public class FramePrincipale extends JFrame {

	private static final long serialVersionUID = 1L;

	private final Stopper stopper;

	private JPanel jContentPane = null;
	private JTextArea textArea = null;
	private JScrollPane scrollPane = null;

	/**
	 * Costruisce l'oggetto, configurando il frame.
	 * 
	 * @param stopper
	 *          riferimento al gestore dell'arresto dell'applicazione
	 * @param appName
	 *          nome della applicazione
	 */
	public FramePrincipale(Stopper stopper, String appName) {
		this.stopper = stopper;
		setIconImage(Toolkit.getDefaultToolkit().getImage(FramePrincipale.class.getResource("icona.png")));
		setContentPane(getJContentPane());
		setTitle(I18NManager.getInstance().decodificaTesto("presentation.FramePrincipale.title",
				appName));
		// Closing does nothing by itself: the listener passes it to the stopper, which in
		// Application closes the log and exits the JVM.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				FramePrincipale.this.stopper.stopApplication();
			}
		});
		pack();
		setLocationByPlatform(true);
	}

	/**
	 * Stampa l'informazione (o messaggio) indicato.
	 * 
	 * @param informazione
	 *          messaggio da stampare
	 */
	public void printMessage(final String informazione) {
		// invokeLater keeps every text area change on the event dispatch thread, and queued
		// messages are appended in call order.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.append(informazione);
				textArea.append("\n");
			}
		});
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			// Weights of 1.0 give the single cell all extra space, and fill BOTH lets the scroll
			// pane grow with the window.
			gridBagLayout.rowWeights = new double[] {1.0};
			gridBagLayout.columnWeights = new double[] {1.0};
			jContentPane.setLayout(gridBagLayout);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			jContentPane.add(getScrollPane(), gridBagConstraints);
		}
		return jContentPane;
	}

	private JTextArea getTextArea() {
		if (textArea == null) {
			textArea = new JTextArea();
			textArea.setEditable(false);
		}
		return textArea;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			// The preferred size sets the window's initial size through pack, and the minimum
			// keeps the layout from shrinking the pane below 500 by 400.
			scrollPane.setPreferredSize(new Dimension(500, 400));
			scrollPane.setMinimumSize(new Dimension(500, 400));
			scrollPane.setViewportView(getTextArea());
		}
		return scrollPane;
	}

}
