/*
 * Shows and edits report settings in three tabs of a workbench preference page: loss colour
 * thresholds, which report files to write, throughput and latency units and decimals, and the
 * latency distribution range. Each field is filled from the currently open project, or from the
 * stored preferences when no project is open. Edits to the two loss fields and the two range
 * fields run checks that set the page's validity and error message, and the loss checks also copy
 * each typed threshold into the label of the next colour row. On OK the values go to the
 * preferences when no project is open, or into the project as one compound command; a separate
 * button writes them to the preferences as defaults.
 */
package com.tornevia.products.byteblower.gui.preferences.ui.report;

import com.tornevia.products.byteblower.gui.actions.project.ByteBlowerGuiResourceController;
import com.tornevia.products.byteblower.gui.colors.TorneviaColors;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerControllerOperation;
import com.tornevia.products.byteblower.gui.history.operations.UndoableByteBlowerOperation;
import com.tornevia.products.byteblower.gui.images.ImageCache;
import com.tornevia.products.byteblower.gui.preferences.ByteBlowerPreferences;
import com.tornevia.products.byteblower.gui.swt.widgets.text.TimeTextFactory;
import com.tornevia.products.byteblower.model.ByteBlowerProject;
import com.tornevia.products.byteblower.model.DataRateUnit;
import com.tornevia.products.byteblower.model.control.ByteBlowerProjectController;
import com.tornevia.products.byteblower.object.control.CompoundCommandController;
import com.tornevia.products.byteblower.utils.HighResolutionCalendar;
import com.tornevia.products.byteblower.utils.HighResolutionCalendarParser;

import java.math.BigInteger;
import java.util.regex.Pattern;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ReportParametersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, VerifyListener, ModifyListener
{

	protected IWorkbench workbench;
	/**
	 * Warning threshold in percent as typed (about 1.0 for a stored 0.01), set by updateWidgets
	 * and divided by 100 again when written back; errorLossLevel works the same way.
	 */
	private Float warningLossLevel;
	private Float errorLossLevel;

	private Text warningText;
	/**
	 * Lower bound of the orange row, mirrored from warningText by updateWidgets; errorLabel
	 * likewise mirrors errorText as the lower bound of the red row.
	 */
	private Label warningLabel;
	private Text errorText;
	private Label errorLabel;

	
	private Button btnSetAsDefault;
	
	private Button checkHtml;
	private Button checkExcel;
	private Button checkCsv;
	private Button checkBackup;
	
	private Combo throughputUnit;
	private Spinner throughputDecimals;
	
	private Combo latencyUnit;
	private Spinner latencyDecimals;
	private Text minLatencyRange;
	private Text maxLatencyRange;
	
	@Override
	public void init(IWorkbench aWorkbench)
	{
		workbench = aWorkbench;
		
		// Hides the Restore Defaults and Apply buttons, so values are written only through OK or
		// the default button below the tabs.
		noDefaultAndApplyButton();
		
	}
	
	@Override
	public void dispose()
	{	
		super.dispose();
	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		// The loss tab must be built before the latency tab: filling the range fields fires their
		// listeners, which call updateWidgets and read the loss text fields and labels, and those
		// would still be null otherwise.
		parent.setLayout(new GridLayout());
		
		TabFolder folder = new TabFolder(parent, SWT.NULL);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The tab images are freed together with the folder.
		ResourceManager images = new LocalResourceManager(JFaceResources.getResources(), folder);

		Composite compositeLoss = new Composite(folder, SWT.NONE);
		createLossTab(compositeLoss);
		TabItem lossTab = new TabItem(folder, SWT.NULL);
		lossTab.setText("Loss");
		ImageDescriptor lossImageDescr = ImageDescriptor.createFromFile(
				ImageCache.class, "preferences/loss.gif");
		lossTab.setImage(images.create(lossImageDescr));
		lossTab.setControl(compositeLoss);
		
		Composite compositeOutput = new Composite(folder, SWT.NONE);
		createOutputTab(compositeOutput);
		TabItem outputTab = new TabItem(folder, SWT.NULL);
		outputTab.setText("Output");
		ImageDescriptor outputImageDescr = ImageDescriptor.createFromFile(
				ImageCache.class, "preferences/output.gif");
		outputTab.setImage(images.create(outputImageDescr));
		outputTab.setControl(compositeOutput);
		
		Composite compositeLatency = new Composite(folder, SWT.NONE);
		createLatencyTab(compositeLatency);
		TabItem latencyTab = new TabItem(folder, SWT.NULL);
		latencyTab.setText("Latency Distribution");
		ImageDescriptor distributionImageDescr = ImageDescriptor.createFromFile(
		ImageCache.class, "preferences/distribution.gif");
		latencyTab.setImage(images.create(distributionImageDescr));
		latencyTab.setControl(compositeLatency);
		
	    // The button sits on the parent below the folder, so it is not part of the control
	    // returned to the page.
	    btnSetAsDefault = new Button(parent, SWT.NONE);
	    btnSetAsDefault.setText("Use these settings by default in new projects");
	    btnSetAsDefault.addSelectionListener(new SelectionListener()
		{
			
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				setAsDefault();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent event)
			{
				// empty
			}
		});
	    
		// Runs once every widget exists; it checks only the loss fields and sets or clears their
		// message.
		setValid(updateWidgets());
	
		return folder;
	}



	private void createOutputTab(Composite composite)
	{		
		
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
		
		// Null means no project is open; each field in this tab then reads the stored preferences
		// instead.
		ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
		
		Group outputSelectGroup = new Group(composite, SWT.NONE);
		outputSelectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		outputSelectGroup.setLayout(new GridLayout());
		outputSelectGroup.setText("Generate these files after each Scenario");
		
		checkHtml = new Button(outputSelectGroup, SWT.CHECK);
		checkHtml.setText("Html Report");
		if(currentProject == null)
		{
			checkHtml.setSelection(ByteBlowerPreferences.getOutputToHtml());
		}else
		{
			checkHtml.setSelection(currentProject.isReportOutputToHtml());
		}
				
		checkExcel = new Button(outputSelectGroup, SWT.CHECK);
		checkExcel.setText("Xls Report");	
		if(currentProject == null)
		{
			checkExcel.setSelection(ByteBlowerPreferences.getOutputToExcel());
		}else
		{
			checkExcel.setSelection( currentProject.isReportOutputToExcel());
		}
				
		checkCsv = new Button(outputSelectGroup, SWT.CHECK);
		checkCsv.setText("Csv Report");
		if( currentProject == null)
		{
			checkCsv.setSelection(ByteBlowerPreferences.getOutputToCsv());
		}else
		{
			checkCsv.setSelection(currentProject.isReportOutputToCsv());
		}
		
		checkBackup = new Button(outputSelectGroup, SWT.CHECK);
		checkBackup.setText("Project Backup");	
		if( currentProject == null)
		{
			checkBackup.setSelection(ByteBlowerPreferences.getOutputProjectBackup());
		}else
		{
			checkBackup.setSelection(currentProject.isReportProjectBackup());
		}	
		
		Group throughputGroup = new Group(composite, SWT.NONE);
		throughputGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		throughputGroup.setLayout(new GridLayout(1, true));
		throughputGroup.setText("Express Throughput in");
		
		throughputUnit = new Combo(throughputGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		for(DataRateUnit dataRateUnit : DataRateUnit.values())
		{
			throughputUnit.add(dataRateUnit.getName());
		}
		if(currentProject == null)		
		{
			// Selects by index, so the combo order (DataRateUnit.values()) must match the stored
			// unit value; the project branch relies on getValue() for the same thing.
			throughputUnit.select(ByteBlowerPreferences.getThroughputUnit());
		}else
		{
			throughputUnit.select(currentProject.getThroughputUnit().getValue());
		}
		
		Composite throughputDecimalsGroup = new Composite(throughputGroup, SWT.NONE);
		throughputDecimalsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		throughputDecimalsGroup.setLayout(new GridLayout(2, false));
		
		Label throughputDecimalsLabel = new Label(throughputDecimalsGroup, SWT.NONE);
		throughputDecimalsLabel.setText("Decimal numbers:");
		
		// Allows 0 to 9 decimal places; READ_ONLY keeps the value to the arrow buttons.
		throughputDecimals = new Spinner (throughputDecimalsGroup, SWT.BORDER | SWT.READ_ONLY);
		throughputDecimals.setMinimum(0);
		throughputDecimals.setIncrement(1);
		throughputDecimals.setDigits(0);
		throughputDecimals.setMaximum(9);
		if(currentProject == null)
		{
			throughputDecimals.setSelection(ByteBlowerPreferences.getNumberOfDecimals());
		}else
		{
			throughputDecimals.setSelection(currentProject.getNumberOfDecimals());
		}
		Label info = new Label(throughputGroup, SWT.NONE);
		info.setText("Note these preferences determine the precision of throughput results.");
		
		Group latencyGroup = new Group(composite, SWT.NONE);
		latencyGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		latencyGroup.setLayout(new GridLayout(1, true));
		latencyGroup.setText("Express Latency in");
		
		latencyUnit = new Combo(latencyGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		// This item order must match the index mapping in getSelectedLatencyUnit and
		// selectLatencyUnit.
		latencyUnit.add("ms");
		latencyUnit.add("μs");
		latencyUnit.add("ns");
		final int unit = (currentProject == null)
				? ByteBlowerPreferences.getLatencyUnit()
				: currentProject.getLatencyUnit();

		selectLatencyUnit(unit);
		
		Composite latencyDecimalsGroup = new Composite(latencyGroup, SWT.NONE);
		latencyDecimalsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		latencyDecimalsGroup.setLayout(new GridLayout(2, false));
		
		Label latencyDecimalsLabel = new Label(latencyDecimalsGroup, SWT.NONE);
		latencyDecimalsLabel.setText("Decimal numbers:");
		
		latencyDecimals = new Spinner (latencyDecimalsGroup, SWT.BORDER | SWT.READ_ONLY);
		latencyDecimals.setMinimum(0);
		latencyDecimals.setIncrement(1);
		latencyDecimals.setDigits(0);
		latencyDecimals.setMaximum(9);
		if(currentProject == null)
		{
			latencyDecimals.setSelection(ByteBlowerPreferences.getNumberOfLatencyDecimals());
		}else
		{
			latencyDecimals.setSelection(currentProject.getNumberOfLatencyDecimals());
		}

		
		info = new Label(latencyGroup, SWT.NONE);
		info.setText("Note these preferences determine the precision of latency results.");
	}

	/**
	 * Smallest allowed width of the latency range, in nanoseconds; maxNanos below is the largest
	 * allowed range end, the 10 s named in getWarningMessage.
	 */
	private final BigInteger minNanos = new BigInteger("20000");
	private final BigInteger maxNanos = new BigInteger("10000000000");

	/**
	 * Calendar forms of the two bounds, compared against the values parsed from the range fields.
	 */
	private final HighResolutionCalendar minRange = new HighResolutionCalendar(minNanos);
	private final HighResolutionCalendar maxRangeEnd = new HighResolutionCalendar(maxNanos);
	/**
	 * True only when both range texts parse and end minus start is at least minRange; a start of
	 * 10000 ns and an end of 40000 ns give 30000 ns and pass, while an end of 25000 ns gives 15000
	 * ns and fails. Either field failing to parse gives false.
	 */
	private boolean isRangeBigEnough()
	{
		final String rangeStart = minLatencyRange.getText();
		final HighResolutionCalendar mintime = new HighResolutionCalendar();
		if (!HighResolutionCalendarParser.setRelativeTime(rangeStart, mintime))
		  return false;

		final String rangeEnd = maxLatencyRange.getText();
		final HighResolutionCalendar maxtime = new HighResolutionCalendar();
		if (!HighResolutionCalendarParser.setRelativeTime(rangeEnd, maxtime))
		  return false;

		final HighResolutionCalendar range = maxtime.subtractRelative(mintime);
		if (range.compareTo(minRange) >= 0)
		  return true;

		return false;
	}

	/**
	 * Returns the first failing range rule in order: end above 10 s, start not below end, width
	 * under 20000 ns. It returns null both when all pass and when a field does not parse, so
	 * callers pair it with isRangeBigEnough to catch unparsable text.
	 */
	private String getWarningMessage()
	{
		String errorMessage = null;
		final String rangeStart = minLatencyRange.getText();
		final HighResolutionCalendar mintime = new HighResolutionCalendar();
		if (!HighResolutionCalendarParser.setRelativeTime(rangeStart, mintime))
		  return null;

		final String rangeEnd = maxLatencyRange.getText();
		final HighResolutionCalendar maxtime = new HighResolutionCalendar();
		if (!HighResolutionCalendarParser.setRelativeTime(rangeEnd, maxtime))
		  return null;

		// Checked first, so an end above 10 s shows this message even when the start is also
		// wrong.
		if (maxtime.compareTo(maxRangeEnd) > 0)
		{
			errorMessage = "The Range End must be at most 10s";
		}
		else if (mintime.compareTo(maxtime) >= 0)
		{
			errorMessage = "The Range End must be bigger than the Range Start";
		}
		else if (! isRangeBigEnough())
		{
			errorMessage = "The Range must be at least 20000 ns";
		}

		return errorMessage;
	}
	private void updateErrorMessage() 
	{
		// A loss level message stays until the loss levels are valid. Then a null message clears any
		// previous one once the range is acceptable.
		if (updateWidgets())
			setErrorMessage(getWarningMessage());
	}

	private void createLatencyTab(Composite composite)
	{		
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
	
		Label label = new Label(composite, SWT.NONE);
		label.setText("Range Start:");
		minLatencyRange = TimeTextFactory.instance().create(composite, SWT.BORDER, maxRangeEnd);
	    minLatencyRange.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		minLatencyRange.addModifyListener(new ModifyListener() {
        	@Override
        	public void modifyText(ModifyEvent event)
        	{
        	    Text t = ((Text) event.widget);
        	    String timeText = t.getText();
        	    
        	    // The end field's parse result is ignored here; if it fails, isRangeBigEnough
        	    // returns false and the page stays invalid anyway.
        	    final HighResolutionCalendar currentTime = new HighResolutionCalendar();
	    		final boolean valid = 
	    				HighResolutionCalendarParser.setRelativeTime(
	    						timeText, currentTime);
	    		
	    		final HighResolutionCalendar maxTime = new HighResolutionCalendar();
	    		HighResolutionCalendarParser.setRelativeTime(
	    						maxLatencyRange.getText(),
	    						maxTime);
	    		
	    		// updateWidgets comes last in the chain, so it runs only when the range passes;
	    		// updateErrorMessage then runs it regardless, keeping the row labels and loss
	    		// message current.
	    		setValid (valid && ! currentTime.after(maxTime) && isRangeBigEnough() && updateWidgets());
        		updateErrorMessage();

        	}
        });

		
		label = new Label(composite, SWT.NONE);
		label.setText("Range End:");
		maxLatencyRange = TimeTextFactory.instance().create(composite, SWT.BORDER, maxRangeEnd);
	    maxLatencyRange.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    maxLatencyRange.addModifyListener(new ModifyListener() {
        	@Override
        	public void modifyText(ModifyEvent event)
        	{
        	    Text t = ((Text) event.widget);
        	    String timeText = t.getText();
        	    
        	    final HighResolutionCalendar currentTime = new HighResolutionCalendar();
	    		final boolean valid = 
	    				HighResolutionCalendarParser.setRelativeTime(
	    						timeText, currentTime);
	    		
	    		final HighResolutionCalendar minTime = new HighResolutionCalendar();
	    		HighResolutionCalendarParser.setRelativeTime(
	    						minLatencyRange.getText(), 
	    						minTime);
	    		// after() lets an end of exactly 10 s through, the same limit getWarningMessage
	    		// applies with its greater-than test.
	    		boolean tooBig = currentTime.after(maxRangeEnd);
	    		// currentTime.after(minTime) requires the end to be strictly later than the start.
	    		setValid (valid && currentTime.after(minTime) && (! tooBig) && isRangeBigEnough() && updateWidgets());
        		updateErrorMessage();
        	}
        });
	    ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
	    // The stored preference is a decimal integer string, as setAsDefault writes it from
	    // HighResolutionCalendar.toString(); BigInteger throws NumberFormatException if it is not
	    // numeric.
	    HighResolutionCalendar start = 
	    		(currentProject == null)
	    		? new HighResolutionCalendar(new BigInteger(ByteBlowerPreferences.getLatencyRangeStart()))
	    	    : currentProject.getLatencyRangeStart();
	    String time = HighResolutionCalendarParser.getRelativeTime(start, false, true);
	    
	    // setText fires the start listener while the end field is still empty. The page's validity
	    // is settled again when the end is filled below, and finally by createContents.
	    minLatencyRange.setText(time);
	    
	    HighResolutionCalendar end = 
	    		(currentProject == null)
	    		? new HighResolutionCalendar(new BigInteger(ByteBlowerPreferences.getLatencyRangeEnd()))
	    	    : currentProject.getLatencyRangeEnd();
	    time = HighResolutionCalendarParser.getRelativeTime(end, false, true);

	    maxLatencyRange.setText(time);
	      
	    // Empty label used as a vertical spacer before the note.
	    new Label(composite, SWT.NONE);
	    label = new Label(composite, SWT.NONE);  
	    // For example, the smallest allowed range of 20000 ns gives buckets of 20 ns each.
	    label.setText("To create the latency distribution graph, the specified range is divided into one thousand buckets.");
	    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        
	}


	private void createLossTab(Composite composite)
	{		

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());
	
		Label info = new Label(composite, SWT.NONE);
		info.setText("In the ByteBlower Reports, loss percentages are displayed in different colours.\n" +
				"The loss percentages associated with each colour can be defined here :\n\n\n");
		info.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
	
		//Composite for the 4 color input and label rows
		final Composite parameterComposite = new Composite(composite, SWT.BORDER);
		parameterComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		// Three columns per row: lower bound, the coloured word loss, upper bound. The rows read
		// loss < 0 % (magenta), 0 % <= loss < warning (black), warning <= loss < error (orange)
		// and error <= loss <= 100 % (red).
		parameterComposite.setLayout(new GridLayout(3, false));
		    
		//A row
		Label aLossLeft = new Label(parameterComposite, SWT.NONE);
		aLossLeft.setVisible(false); // just a spacer
		
		final StyledText magentaLossText = new StyledText(parameterComposite, SWT.READ_ONLY);
	    magentaLossText.setBackground(parameterComposite.getBackground());
		magentaLossText.setBackground(null);
		magentaLossText.setText("loss");

		// Create style range
		StyleRange magentaStyleRange = new StyleRange();
		magentaStyleRange.start = 0;
		// Length 4 covers the whole word loss, so all of it is bold and coloured.
		magentaStyleRange.length = 4;
		magentaStyleRange.fontStyle = SWT.BOLD;
		magentaStyleRange.foreground = TorneviaColors.magenta;
		
		// Set style range
		magentaLossText.setStyleRange(magentaStyleRange);
		
		Composite aLossRightComposite = new Composite(parameterComposite,SWT.NONE);
		aLossRightComposite.setLayout(new GridLayout(3, false));
		Label aLossRight = new Label(aLossRightComposite, SWT.NONE);
		aLossRight.setText("<");
		
		Label aLossRightText = new Label(aLossRightComposite, SWT.NONE);
		aLossRightText.setText("0");
		
		Label aLossRightLabel = new Label(aLossRightComposite, SWT.NONE);
		aLossRightLabel.setText(" %");
		
		//B row
		Composite bLossLeftComposite = new Composite(parameterComposite,SWT.NONE);
		bLossLeftComposite.setLayout(new GridLayout(2, false));
		Label bLossLeftVal = new Label(bLossLeftComposite, SWT.NONE);
		bLossLeftVal.setText("0");
		bLossLeftVal.setLayoutData(new GridData(30, 13));
		Label bLossLeft = new Label(bLossLeftComposite, SWT.NONE);
		bLossLeft.setText("% <=");
		
		StyledText blackLossText = new StyledText(parameterComposite, SWT.READ_ONLY);
		blackLossText.setBackground(null);
		blackLossText.setText("loss");

		// Create style range
		StyleRange blackStyleRange = new StyleRange();
		blackStyleRange.start = 0;
		blackStyleRange.length = 4;
		blackStyleRange.fontStyle = SWT.BOLD;
		blackStyleRange.foreground = ColorConstants.black;
		
		// Set style range
		blackLossText.setStyleRange(blackStyleRange);
			
		Composite bLossRightComposite = new Composite(parameterComposite,SWT.NONE);
		bLossRightComposite.setLayout(new GridLayout(3, false));
		Label bLossRight = new Label(bLossRightComposite, SWT.NONE);
		bLossRight.setText("<");
	    // Upper bound of the black row; updateWidgets copies its text into warningLabel, the lower
	    // bound of the orange row.
	    warningText = new Text(bLossRightComposite, SWT.BORDER);
	    warningText.setLayoutData(new GridData(30, 13));
	    // Five characters fit the longest text editPattern allows, such as 12.34; errorText uses
	    // the same limit.
	    warningText.setTextLimit(5);
	    Label bLossRightLabel = new Label(bLossRightComposite, SWT.NONE);
		bLossRightLabel.setText(" %");
		
		//C row
		Composite cLossLeftComposite = new Composite(parameterComposite,SWT.NONE);
		cLossLeftComposite.setLayout(new GridLayout(2, false));
		warningLabel = new Label(cLossLeftComposite, SWT.NONE);
		warningLabel.setLayoutData(new GridData(30, 13));
		Label cLossLeft = new Label(cLossLeftComposite, SWT.NONE);
		cLossLeft.setText("% <=");
		
		StyledText orangeLossText = new StyledText(parameterComposite, SWT.READ_ONLY);
		orangeLossText.setBackground(null);
		orangeLossText.setText("loss");
	
		// Create style range
		StyleRange orangeStyleRange = new StyleRange();
		orangeStyleRange.start = 0;
		orangeStyleRange.length = 4;
		orangeStyleRange.fontStyle = SWT.BOLD;
		orangeStyleRange.foreground = TorneviaColors.orange;
		
		// Set style range
		orangeLossText.setStyleRange(orangeStyleRange);
			
		Composite cLossRightComposite = new Composite(parameterComposite,SWT.NONE);
		cLossRightComposite.setLayout(new GridLayout(3, false));
		Label cLossRight = new Label(cLossRightComposite, SWT.NONE);
		cLossRight.setText("<");
	    errorText = new Text(cLossRightComposite, SWT.BORDER);
	    errorText.setLayoutData(new GridData(30, 13));
	    errorText.setTextLimit(5);
	    
	    Label cLossRightLabel = new Label(cLossRightComposite, SWT.NONE);
		cLossRightLabel.setText(" %");
		
		//D row
		Composite dLossLeftComposite = new Composite(parameterComposite,SWT.NONE);
		dLossLeftComposite.setLayout(new GridLayout(2, false));
		errorLabel = new Label(dLossLeftComposite, SWT.NONE);
		errorLabel.setLayoutData(new GridData(30, 13));
		Label dLossLeft = new Label(dLossLeftComposite, SWT.NONE);
		dLossLeft.setText("% <=");	
		
		StyledText redLossText = new StyledText (parameterComposite, SWT.READ_ONLY);
		redLossText.setBackground(null);
		redLossText.setText("loss");
		
		// Create style range
		StyleRange redStyleRange = new StyleRange();
		redStyleRange.start = 0;
		redStyleRange.length = 4;
		redStyleRange.fontStyle = SWT.BOLD;
		redStyleRange.foreground = TorneviaColors.red;
		
		// Set style range
		redLossText.setStyleRange(redStyleRange);
		
		Composite dLossRightComposite = new Composite(parameterComposite,SWT.NONE);
		dLossRightComposite.setLayout(new GridLayout(3, false));
		Label dLossRight = new Label(dLossRightComposite, SWT.NONE);
		dLossRight.setText("<=");
		Label dLossRightText = new Label(dLossRightComposite, SWT.NONE);
		dLossRightText.setText("100");
		Label dLossRightLabel = new Label(dLossRightComposite, SWT.NONE);
		dLossRightLabel.setText(" %");
		
		//Get Values from the model and compute corresponding percentage back
		String warningLevel = "";
		// The thresholds are stored as fractions of one, not percent, both in the project and in
		// the preferences.
		ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
		
		if(currentProject == null)
		{
			warningLevel = ByteBlowerPreferences.getWarningLossLevel();
		}
		else
		{
			warningLevel = currentProject.getWarningLossLevel();
		}
		
		if (warningLevel == null || warningLevel.isEmpty())
		{
			// Fallback when nothing is stored, shown as about 1 percent; the error level falls
			// back to 0.02, about 2 percent.
			warningLevel = "0.01";
		}
		
		Float warning = new Float(warningLevel);
		// Converts the stored fraction to the percent shown in the field, so 0.02 shows as about
		// 2.0.
		float percentage = warning * 100;
		
		warningText.setText(Float.toString(percentage));
		
		String errorLevel = "";
		
		if (currentProject == null)
		{
			errorLevel = ByteBlowerPreferences.getErrorLossLevel();
		}
		else
		{
			errorLevel =  currentProject.getErrorLossLevel();
		}
		
		if (errorLevel == null || errorLevel.isEmpty())
		{
			errorLevel = "0.02";
		}
		
		Float error = new Float(errorLevel);
		percentage = error * 100;
		
		errorText.setText(Float.toString(percentage));
			
		// Listeners are attached only after the initial texts are set: modifyText reads the
		// latency range fields, which stay null until createLatencyTab runs after this method.
		warningText.addVerifyListener(this);
		warningText.addModifyListener(this);
			
		errorText.addVerifyListener(this);
		errorText.addModifyListener(this);
		    
		}
		
		
		/**
		 * Mirrors both fields into the row labels, then parses each as percent with any comma read
		 * as a decimal point. It returns false and sets the loss message if either text does not
		 * parse or the warning is not below the error. It also stores warningLossLevel and
		 * errorLossLevel, which setAsDefault and setOnProject read later.
		 */
		private boolean updateWidgets()
		{
			warningLabel.setText(warningText.getText());
			errorLabel.setText(errorText.getText());
			
			try
			{
				String warningPercentage = warningText.getText().replaceAll("\\,", "\\.");
				
				warningLossLevel = new Float(warningPercentage);
				
				if(warningLossLevel < 0 || warningLossLevel > 100)
				{
					setErrorMessage("Please enter valid Loss Percentages.");
				}
			}
			catch(NumberFormatException exception)
			{
				setErrorMessage("Please enter valid Loss Percentages.");
				return false;
			}

			try
			{
				String errorPercentage = errorText.getText().replaceAll("\\,", "\\.");
				
				errorLossLevel = new Float(errorPercentage);	
	
				if(errorLossLevel < 0 || errorLossLevel > 100)
				{
					setErrorMessage("Please enter valid Loss Percentages.");
				}
			}
			catch(NumberFormatException exception)
			{
				setErrorMessage("Please enter valid Loss Percentages.");
				return false;
			}
			
			// Requires the warning to be strictly below the error: 1.5 and 1.5 fail here, 1.5 and
			// 1.6 pass.
			if(warningLossLevel.compareTo(errorLossLevel) != -1)
			{
				setErrorMessage("Please enter valid Loss Percentages.");
				return false;
			}
			
			// Clears any earlier loss message; updateErrorMessage may then replace it with a range
			// message.
			setErrorMessage(null);
			return true;
		}
		
		
		
	@Override
	public boolean performOk()
	{
		/*
		 * no project open
		 * update prefs
		 * 
		 * project open
		 * update project
		 * 
		 */
		
		ByteBlowerProject currentProject = ByteBlowerPreferences.getCurrentProject();
		
		// With a project open the stored preferences are left alone; the default button is the way
		// to change them then.
		if(currentProject == null)
		{
			setAsDefault();
		}else
		{
			setOnProject(currentProject);
		}
		
		return true;
	}

	/**
	 * Called from OK when no project is open and from the default button. Does nothing while the
	 * page is invalid; otherwise turns the percent fields back into fractions (2.0 becomes about
	 * 0.02) and writes every field to the preferences.
	 */
	private void setAsDefault() 
	{
		if(!isValid())
		{
			return;
		}
		float warnLevel = warningLossLevel / 100;
		ByteBlowerPreferences.setWarningLossLevel(Float.toString(warnLevel));
		
		float lossLevel = errorLossLevel / 100;
		ByteBlowerPreferences.setErrorLossLevel(Float.toString(lossLevel));
		
		ByteBlowerPreferences.setOutputToHtml(checkHtml.getSelection());
		ByteBlowerPreferences.setOutputToExcel(checkExcel.getSelection());
		ByteBlowerPreferences.setOutputToCsv(checkCsv.getSelection());
		ByteBlowerPreferences.setOutputProjectBackup(checkBackup.getSelection());
		ByteBlowerPreferences.setThroughputUnit(throughputUnit.getSelectionIndex());
		ByteBlowerPreferences.setNumberOfDecimals(throughputDecimals.getSelection());
		ByteBlowerPreferences.setLatencyUnit(getSelectedLatencyUnit());
		ByteBlowerPreferences.setNumberOfLatencyDecimals(latencyDecimals.getSelection());		
		
		String minRange = minLatencyRange.getText();
		HighResolutionCalendar time = new HighResolutionCalendar();
		// Start and end are each written only if their text parses; the same calendar object is
		// reused to parse the end.
		if (HighResolutionCalendarParser.setRelativeTime(minRange, time))
		{
			String timeoutInNanos = time.toString();
			ByteBlowerPreferences.setLatencyRangeStart(timeoutInNanos);			
		}
		String maxRange = maxLatencyRange.getText();
		if (HighResolutionCalendarParser.setRelativeTime(maxRange, time))
		{
			String timeoutInNanos = time.toString();
			ByteBlowerPreferences.setLatencyRangeEnd(timeoutInNanos);			
		}		
	}


	// Maps the combo index (ms, μs, ns) to the stored latency unit code
	private int getSelectedLatencyUnit()
	{
		switch (latencyUnit.getSelectionIndex())
		{
		case 0:
			return 14;
		case 1:
			return 17;
		case 2:
			return 18;
		}
		// No selection (index -1) or any other index yields 0, which matches none of the three
		// codes.
		return 0;
	}

	private void selectLatencyUnit(final int unit)
	{
		// An unknown stored code falls back to index 0, the first entry.
		int index = 0;
		switch (unit)
		{
		case 14:
			index = 0;
			break;
		case 17:
			index = 1;
			break;
		case 18:
			index = 2;
			break;
		}
		latencyUnit.select(index);
	}


	/**
	 * Reads every widget and builds one command per setting. Returns without change if either
	 * range text does not parse, or if every value already equals the project's.
	 */
	private void setOnProject(ByteBlowerProject currentProject) 
	{
		String warnLevel = Float.toString(warningLossLevel.floatValue() / 100);
		String errorLevel = Float.toString(errorLossLevel.floatValue() / 100);
			
		boolean html = checkHtml.getSelection();
		boolean xls = checkExcel.getSelection();
		boolean csv = checkCsv.getSelection();
		boolean backup = checkBackup.getSelection();
		// DataRateUnit.get maps the combo index back, relying on the combo having been filled in
		// DataRateUnit.values() order.
		DataRateUnit dataRateUnit = DataRateUnit.get(throughputUnit.getSelectionIndex());
		int numberOfDecimals = throughputDecimals.getSelection();
		
		int latencyUnit = getSelectedLatencyUnit();	
		int numberOfLatencyDecimals = latencyDecimals.getSelection();
		
		String minRange = minLatencyRange.getText();
		String maxRange = maxLatencyRange.getText();
		HighResolutionCalendar mintime = new HighResolutionCalendar();
		
		boolean success = HighResolutionCalendarParser.setRelativeTime(minRange, mintime);
		if (! success)
		  return;

		HighResolutionCalendar maxtime = new HighResolutionCalendar();
		success = HighResolutionCalendarParser.setRelativeTime(maxRange, maxtime);
		if (! success)
		  return;
		// The loss levels are compared as strings, so a stored level written differently, such as
		// 0.010 against 0.01, counts as a change even when the number is the same.
		if (
				(currentProject.getWarningLossLevel().equals(warnLevel)) &&
				(currentProject.getErrorLossLevel().equals(errorLevel)) &&
				(currentProject.isReportOutputToHtml() == html) && 
				(currentProject.isReportOutputToExcel() == xls) && 
				(currentProject.isReportOutputToCsv() == csv) && 
				(currentProject.isReportProjectBackup() == backup) &&
				(currentProject.getThroughputUnit().equals(dataRateUnit)) &&
				(currentProject.getNumberOfDecimals() == numberOfDecimals) &&
				(currentProject.getLatencyUnit() == latencyUnit) &&
				(currentProject.getNumberOfLatencyDecimals() == numberOfLatencyDecimals) &&
			    (currentProject.getLatencyRangeStart().equals(mintime)) &&
			    (currentProject.getLatencyRangeEnd().equals(maxtime)))
		{
			// Returning here means nothing is run and the project is not marked dirty when no
			// setting changed.
			return;
		}
		
		CompoundCommandController compCommCtlr = CompoundCommandController
				.createInstance();
		
		ByteBlowerProjectController projectCtlr = new ByteBlowerProjectController(currentProject);
		
		compCommCtlr.appendCommand(projectCtlr.setWarningLossLevel(warnLevel));
		
		compCommCtlr.appendCommand(projectCtlr.setErrorLossLevel(errorLevel));
		
		compCommCtlr.appendCommand(projectCtlr.setReportOutputToHtml(html));
		
		compCommCtlr.appendCommand(projectCtlr.setReportOutputToExcel(xls));
		
		compCommCtlr.appendCommand(projectCtlr.setReportOutputToCsv(csv));
		
		compCommCtlr.appendCommand(projectCtlr.setReportProjectBackup(backup));
		
		compCommCtlr.appendCommand(projectCtlr.setThroughputUnit(dataRateUnit));

		compCommCtlr.appendCommand(projectCtlr.setNumberOfDecimals(numberOfDecimals));
		
		compCommCtlr.appendCommand(projectCtlr.setLatencyUnit(latencyUnit));
		
		compCommCtlr.appendCommand(projectCtlr.setNumberOfLatencyDecimals(numberOfLatencyDecimals));
		compCommCtlr.appendCommand(projectCtlr.setMinLatencyRange(mintime));
		compCommCtlr.appendCommand(projectCtlr.setMaxLatencyRange(maxtime));

		// All the appended commands are unwrapped into one operation, which runs without being
		// recorded in the undo history.
		UndoableByteBlowerOperation operation = new UndoableByteBlowerControllerOperation(
				currentProject, "Report project preferences", compCommCtlr.unwrap());
		operation.runWithoutHistory();
		ByteBlowerGuiResourceController resourceController = ByteBlowerGuiResourceController.getInstance();
		resourceController.setPermanentlyDirty(true);
	}
	
	// At most two digits, optionally followed by a point and at most two decimals
	private static String editPattern = "^(((\\d?\\d?)?([.]\\d?\\d?)?)?)$";
	
	/**
	 * Builds the text as it would read after the edit by splicing e.text over e.start to e.end,
	 * and cancels the edit unless the result matches editPattern. Typing 5 at the end of 1.0 gives
	 * 1.05 and is allowed; a third digit before the point, or a comma, is refused. An empty field
	 * or a lone point matches, since each part of the pattern is optional, and updateWidgets
	 * rejects it later.
	 */
	@Override
	public void verifyText(VerifyEvent e)
	{
		 Text t = ((Text) e.widget);
		 String previous = t.getText();
		 String result = previous.substring(0,e.start) + e.text + previous.substring(e.end, previous.length());
		 e.doit = Pattern.matches(editPattern,result);
	}
		
	@Override
	public void modifyText(ModifyEvent e) 
	{
		// It is only last after modify that the data is valid.
		// So use modify listener for validation! The latency range must still be valid too.
		setValid (updateWidgets() && isRangeBigEnough() && getWarningMessage() == null);
		// Reruns updateWidgets and, when the loss fields pass, shows the range message or clears
		// it.
		updateErrorMessage();
	}
	
}
