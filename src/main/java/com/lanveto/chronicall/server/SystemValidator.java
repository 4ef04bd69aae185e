/*
 * Runs a one-time startup check that repairs the database schema, cleans up files and rewrites the
 * embedded web server's web.xml, then restarts the service if anything changed. validateSystem
 * drives the sequence: prepareDatabase issues SQL through ConnectionManager, the file helpers
 * touch paths under the install directory, and prepareWebDotXml_Reports2 adds or removes servlet
 * entries through WebXmlUpdater. Every step that changes something ORs true into the shared
 * needToRestart flag. Only after all steps finish is that flag read once to ask the host to
 * restart.
 */
package com.lanveto.chronicall.server;

import com.lanveto.chronicall.Constants;
import com.lanveto.chronicall.ModuleType;
import com.lanveto.chronicall.Tools;
import com.lanveto.chronicall.connection.ConnectionManager;
import com.lanveto.chronicall.connection.GenericWrapper;
import com.lanveto.chronicall.connection.ResultSetListener;
import com.lanveto.chronicall.server.fonts.Fonts;
import com.lanveto.chronicall.settings.Setting;
import com.lanveto.chronicall.settings.SettingsManager;
import com.lanveto.servlettools.WebXmlUpdater;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds the install directory and a restart flag shared by every check; an instance is meant to
 * run validateSystem once, since the flag is never reset.
 */
public class SystemValidator {

	/**
	 * Install root that every file and web.xml path below is built from by appending "/..."
	 * segments.
	 */
	private final String path;
	/**
	 * Sticky flag: checks only ever set it to true, so one change anywhere triggers a single
	 * restart at the end.
	 */
	private boolean needToRestart = false;
	
	/**
	 * The field is assigned before the null test, but a null path still aborts construction with
	 * an Error rather than failing later inside the checks.
	 */
	public SystemValidator(String path) {
		this.path = path;
		if (path == null)
			throw new Error("Path cannot be null");
	}
	
	/**
	 * Database work runs first, then file cleanup, then web.xml edits; the restart request comes
	 * last so it sees every flag update. A failed restart is only logged, so validation itself
	 * never throws for that reason.
	 */
	public void validateSystem() {
		System.out.println("-----Begin System Validation-----");
		System.out.println(Tools.now());
		System.out.println("Chronicall Version: " + Constants.formatVersion(Constants.CHRONICALL_VERSION));
		
		prepareDatabase();
		
		removeBetaCrlJar();
		Fonts.validateFontsDirectory();
		
		validateRecordingLibraryDirectory();
		
		prepareWebDotXml_Reports2();
		
		System.out.println("-----End System Validation-----");
		
		try {
			if (needToRestart) {
				HostFactory.getHost().instructService(ServiceInstruction.RESTART, "Chronicall");
			}
		} catch (Exception e) {
			System.err.println("Failed to restart Chronicall");
			e.printStackTrace();
		}
	}

	/**
	 * The CRL move is started only when the module is installed and both the old "/CRL" and new
	 * "/recording library" directories exist; if either is missing nothing happens.
	 */
	private void validateRecordingLibraryDirectory() {
		if (SettingsManager.isModuleInstalled(ModuleType.RECORDING_LIBRARY)) {
			File originalDirectory = new File(path + "/CRL");
			File newDirectory = new File(path + "/recording library");
			
			if (originalDirectory.exists() && newDirectory.exists()) {
				System.out.println("Starting the CRL Files Manual Move Process...");
				RecordingLibraryConversion.beginCrlFilesManualMoveProcess(originalDirectory, newDirectory);
			}
		}
	}
	
	/**
	 * Each module block resets wasChanged, ORs in the result of each WebXmlUpdater call, and
	 * prints "passed." or "failed. Updated." to finish the line started by the preceding print. An
	 * IOException from any call skips the remaining blocks, but edits and flag changes made before
	 * it stay in effect.
	 */
	private void prepareWebDotXml() {
		try {
			String webserverPath = path + "/tomcat/webapps/ROOT";
			File webxml = new File(webserverPath + "/WEB-INF/web.xml");
			boolean wasChanged;

			needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ClientUpdateServlet");
			
			if (SettingsManager.isModuleInstalled(ModuleType.STANDARD_REPORTS)) {
				System.out.print("Checking Reporting configuration...");
				wasChanged = false;
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "ScheduleManager", "com.lanveto.chronicall.schedule.ScheduleManager", "/schedulemanager");
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "ScheduleRunner", "com.lanveto.chronicall.schedule.ScheduleRunner", "/schedulerunner", 2);
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "ReportManager", "com.lanveto.chronicall.reports.manager.ReportManager", "/request", 4);
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "ReportRunner", "com.lanveto.chronicall.reports.ReportRunner", "/runreport/*");

				if (wasChanged) {
					System.out.println("failed. Updated. Must restart web server");
					needToRestart = true;
				}
				else
					System.out.println("passed.");
			}
			
			if (SettingsManager.isModuleInstalled(ModuleType.CUSTOM_REPORTS)) {
				System.out.print("Checking Custom Reporting configuration...");
				wasChanged = false;

				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "ReportCreator", "com.lanveto.chronicall.reports.ReportCreator", "/buildreport");

				if (wasChanged) {
					System.out.println("failed. Updated. Must restart web server");
					needToRestart = true;
				}
				else
					System.out.println("passed.");
			}
			
			if (SettingsManager.isModuleInstalled(ModuleType.RECORDING_LIBRARY)) {
				System.out.print("Checking CRL webserver configuration...");
				wasChanged = false;
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "CRL", "com.lanveto.chronicall.recordinglibrary.CallRecordingServlet", "/crl", 10);
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "CRL Relay", "com.lanveto.chronicall.recordinglibrary.RecordingRelayServlet", "/crl-relay", 11);

				if (wasChanged) {
					System.out.println("failed. Updated. Must restart web server");
					needToRestart = true;
				}
				else
					System.out.println("passed.");
			}
			
			if (SettingsManager.isModuleInstalled(ModuleType.REALTIME)) {
				System.out.print("Checking Realtime Webserver Configuration...");
				// Removing the "RealTime" spelling and registering "Realtime" together count as
				// one change; either one also triggers deletion of the stored profiles file.
				wasChanged = WebXmlUpdater.removeWebXmlEntry(webxml, "RealTime");
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "Realtime", "com.lanveto.chronicall.realtime.RealtimeServlet", "/realtime", 9);
				
				if (wasChanged) {
					System.out.println("failed. Updated. Must restart web server");
					deletePreWave3RealtimeFiles();
					needToRestart = true;
				}
				else
					System.out.println("passed.");
			}
			
			System.out.print("Checking Diagnostic Tools Configuration...");
			boolean toolsChanged = WebXmlUpdater.updateWebXml(webxml, "Diag Tools", "com.lanveto.chronicall.diagnostic.DiagnosticServlet", "/diag");
				  toolsChanged |= WebXmlUpdater.updateWebXml(webxml, "Storage Servlet", "com.lanveto.chronicall.storage.StorageServlet", "/store");
			if (toolsChanged) {
				System.out.println("failed. Updated. Must restart web server");
				needToRestart = true;
			} else {
				System.out.println("passed.");
			}
			
			// if at any point the realtime license is true and we install it we will never go back unless we wipe it out
			if (!SettingsManager.isModuleInstalled(ModuleType.REALTIME) && WebXmlUpdater.containsWebXmlEntry(webxml, "Realtime")) {
				// Runs even when no module block ran. The result of removeWebXmlEntry is ignored
				// and a restart is forced whenever a "Realtime" entry was found.
				System.out.println("Realtime was installed and now the license is false so we are removing it from the web.xml");
				WebXmlUpdater.removeWebXmlEntry(webxml, "Realtime");
				needToRestart = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds its path from the CHRONICALL_PATH setting instead of the constructor's path field,
	 * which the local variable shadows here, so the two may point to different roots.
	 */
	private boolean jarExists(String filename) {
		String path = SettingsManager.getValue(Setting.CHRONICALL_PATH) + "/tomcat/webapps/ROOT/WEB-INF/lib/";
		return new File(path, filename).exists();
	}
	
	/**
	 * This is the web.xml pass that validateSystem calls. Fixed entries are handled first, then
	 * the report servlets depending on one jar, then the module-dependent servlets, and finally
	 * the tools servlets. Each WebXmlUpdater call ORs its result straight into needToRestart,
	 * except the module and tools blocks, which collect a local result first so they can print a
	 * status line.
	 */
	private void prepareWebDotXml_Reports2() {
		try {
			String webserverPath = path + "/tomcat/webapps/ROOT";
			File webxml = new File(webserverPath + "/WEB-INF/web.xml");
			boolean wasChanged;

			// ClientUpdateServlet and ReportCreator are removed no matter which modules are
			// installed.
			needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ClientUpdateServlet");
			needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ReportCreator");


			needToRestart |= WebXmlUpdater.verifyServletHasStartUpIndex(webxml, "BackupManager", 6);
			
			
			// The presence of xima1.jar in WEB-INF/lib alone decides the branch: if present, the
			// five report, schedule and user servlets are registered; if absent, the same names
			// plus ReportCreator are removed.
			boolean legacyReportsEnabled = jarExists("xima1.jar");
			if (legacyReportsEnabled) {
				needToRestart |= WebXmlUpdater.updateWebXml(webxml, "ReportManager", "com.lanveto.chronicall.reports.manager.ReportManager", "/request", 4);
				needToRestart |= WebXmlUpdater.updateWebXml(webxml, "ReportRunner", "com.lanveto.chronicall.reports.ReportRunner", "/runreport/*");
				needToRestart |= WebXmlUpdater.updateWebXml(webxml, "ScheduleManager", "com.lanveto.chronicall.schedule.ScheduleManager", "/schedulemanager");
				needToRestart |= WebXmlUpdater.updateWebXml(webxml, "ScheduleRunner", "com.lanveto.chronicall.schedule.ScheduleRunner", "/schedulerunner", 2);
				needToRestart |= WebXmlUpdater.updateWebXml(webxml, "UserManager", "com.lanveto.chronicall.useraccounts.UserManager", "/usermanager");
			} else {
				needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "UserManager");
				needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ReportManager");
				needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ReportCreator");
				needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ReportRunner");
				needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ScheduleManager");
				needToRestart |= WebXmlUpdater.removeWebXmlEntry(webxml, "ScheduleRunner");
			}
			
			// MainServlet is registered on every run regardless of modules or jars.
			needToRestart |= WebXmlUpdater.updateWebXml(webxml, "MainServlet", "com.lanveto.chronicall.server.Servlet", "/mainservlet", 12);
			
			
			
			if (SettingsManager.isModuleInstalled(ModuleType.RECORDING_LIBRARY)) {
				System.out.print("Checking CRL webserver configuration...");
				wasChanged = false;
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "CRL", "com.lanveto.chronicall.recordinglibrary.CallRecordingServlet", "/crl", 10);
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "CRL Relay", "com.lanveto.chronicall.recordinglibrary.RecordingRelayServlet", "/crl-relay", 11);

				if (wasChanged) {
					System.out.println("failed. Updated. Must restart web server");
					needToRestart = true;
				}
				else
					System.out.println("passed.");
			}
			
			if (SettingsManager.isModuleInstalled(ModuleType.REALTIME)) {
				System.out.print("Checking Realtime Webserver Configuration...");
				// Same pairing as the older pass: removing the "RealTime" spelling or adding
				// "Realtime" counts as a change and clears the profiles file.
				wasChanged = WebXmlUpdater.removeWebXmlEntry(webxml, "RealTime");
				wasChanged |= WebXmlUpdater.updateWebXml(webxml, "Realtime", "com.lanveto.chronicall.realtime.RealtimeServlet", "/realtime", 9);
				
				if (wasChanged) {
					System.out.println("failed. Updated. Must restart web server");
					deletePreWave3RealtimeFiles();
					needToRestart = true;
				}
				else
					System.out.println("passed.");
			}
			
			System.out.print("Checking Servlet Tools Configuration...");
			boolean toolsChanged = WebXmlUpdater.updateWebXml(webxml, "Diag Tools", "com.lanveto.chronicall.diagnostic.DiagnosticServlet", "/diag");
				  toolsChanged |= WebXmlUpdater.updateWebXml(webxml, "Storage Servlet", "com.lanveto.chronicall.storage.StorageServlet", "/store");
				  // Unlike the older pass, the tools group here also registers the VirtualPbx
				  // servlet at "/pbx".
				  toolsChanged |= WebXmlUpdater.updateWebXml(webxml, "VirtualPbx", "com.lanveto.monitor.virtualpbx.httpserver.VirtualPbxServlet", "/pbx");
			if (toolsChanged) {
				System.out.println("failed. Updated. Must restart web server");
				needToRestart = true;
			} else {
				System.out.println("passed.");
			}
			
			// if at any point the realtime license is true and we install it we will never go back unless we wipe it out
			if (!SettingsManager.isModuleInstalled(ModuleType.REALTIME) && WebXmlUpdater.containsWebXmlEntry(webxml, "Realtime")) {
				// If the module is not installed, any leftover "Realtime" entry is removed and a
				// restart is forced without checking the removal result.
				System.out.println("Realtime was installed and now the license is false so we are removing it from the web.xml");
				WebXmlUpdater.removeWebXmlEntry(webxml, "Realtime");
				needToRestart = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * File.delete reports failure through its return value, which is ignored here, so the message
	 * is printed even when the file did not exist.
	 */
	private void deletePreWave3RealtimeFiles() {
		File profiles = new File(path + "/tomcat/webapps/ROOT/resources/profiles.bin");
		profiles.delete();
		System.out.println("Deleted User Profiles: " + profiles.getAbsolutePath());
	}
	
	// Removes the crl.jar left behind by beta versions of the CRL
	
	private void removeBetaCrlJar() {
		// If Files.delete throws, deletion is deferred with deleteOnExit; in both cases
		// needToRestart is set whenever the jar was found.
		File crlJar = new File(path + "/tomcat/webapps/ROOT/WEB-INF/lib/crl.jar");
		if (crlJar.exists()) {
			System.out.println("Old CRL jar exists. Removing...");
			try {
				Files.delete(crlJar.toPath());
				System.out.println("Old CRL jar removed successfully");
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Old CRL jar could not be removed. It has been tagged to be deleted on JVM exit");
				crlJar.deleteOnExit();
			}
			needToRestart = true;
		}
	}
	
	/**
	 * Returns true when execute throws an Error and false on success, printing passed/failed under
	 * the given title. Only Error is caught; any other throwable propagates to the caller.
	 */
	private boolean queryFails(String query, String title) {																											
		boolean fails = true;
		try {
			ConnectionManager.getInstance().execute(query);
			System.out.println(title + ": passed");
			fails = false;
		} catch (Error e) {
			System.out.println(title + ": failed: " + e.getMessage());
			fails = true;
		}
		return fails;
	}
	
	/**
	 * Probes with selectQuery and runs alterQuery only if the probe throws an Error. Returns true
	 * only when the alter statement itself ran without an Error, so a table or column that already
	 * exists yields false.
	 */
	private boolean validateTableColumn(String selectQuery, String alterQuery, String fieldName) {
		boolean updated = false;
		try {
			ConnectionManager.getInstance().execute(selectQuery);
			System.out.println(fieldName + ": passed");
		} catch (Error e) {
			System.out.println(fieldName + ": failed. Creating " + fieldName + "...");
			try {
				ConnectionManager.getInstance().execute(alterQuery);
				updated = true;
			} catch (Error e1) {
				System.out.println("Failed creating " + fieldName + ".");
				e1.printStackTrace();
			} 
		}
		return updated;
	}
	
	/**
	 * Each statement runs independently through queryFails, so one that fails, for example because
	 * the object already exists, is only logged and the rest still run. The sequence is created
	 * before it is given an owner and set as the column default.
	 */
	private void createRecordingIndices() {
		queryFails("ALTER TABLE ONLY c_recording ADD CONSTRAINT recording_pkey PRIMARY KEY (recording_id)", "create c_recording primary key");
		queryFails("CREATE UNIQUE INDEX recording_id_index ON c_recording USING btree (recording_id)", "create recording_id index");
		queryFails("CREATE INDEX recording_event_id_index ON c_recording USING btree (event_id)", "create recording_event_id_index");
		queryFails("CREATE INDEX recording_calling_party_index ON c_recording USING btree (calling_party)", "create recording_calling_party_index");
		queryFails("CREATE INDEX recording_receiving_party_index ON c_recording USING btree (receiving_party)", "create recording_receiving_party_index");
		queryFails("CREATE INDEX recording_start_time_index ON c_recording USING btree (start_time)", "create recording_start_time_index");
		queryFails("CREATE SEQUENCE c_recording_recording_id_seq INCREMENT BY 1 NO MAXVALUE NO MINVALUE CACHE 1", "create c_recording_recording_id_seq");
		queryFails("ALTER SEQUENCE c_recording_recording_id_seq OWNED BY c_recording.recording_id", "set sequence ownership");
		queryFails("ALTER TABLE c_recording ALTER COLUMN recording_id SET DEFAULT nextval('c_recording_recording_id_seq'::regclass)", "set sequence");
	}
	
	/**
	 * recording_id is created with no default here; createRecordingIndices must run afterwards to
	 * attach the sequence to it.
	 */
	private void createRecordingTable() {
		queryFails("CREATE TABLE c_recording (recording_id bigint, event_id bigint, vm_system_id integer DEFAULT 1, call_direction smallint DEFAULT 0," +
				"duration bigint DEFAULT 0," +
				"calling_party text, receiving_party text, hunt_group text, start_time timestamp without time zone, tag_data text)", "create c_recording table");
	}
	
	/**
	 * Adds the version-2 columns to an existing c_recording that already has recording_id; the
	 * whole ALTER is one statement, so if any column already exists, none are added.
	 */
	private void alterRecordingTable() {
		queryFails("ALTER TABLE c_recording ADD event_id bigint, ADD vm_system_id integer, ADD call_direction smallint DEFAULT 0,"
				+ "ADD duration bigint DEFAULT 0,ADD calling_party text, ADD receiving_party text, ADD hunt_group text, ADD start_time timestamp without time zone,"
				+ "ADD tag_data text", "update c_recording table");
	}
	
	/**
	 * Moves the sequence to one past the current maximum of the column. Example: MAX(call_id)=41
	 * leads to setval(…, 42) and a return value of 42. On an empty table the SQL NULL reads as 0
	 * through getLong, giving 1. Returns -1 if an Error escapes; callers here ignore the value.
	 */
	private long validateAutoIncrement(String fieldname, String table, String seq_id) {
		final GenericWrapper<Long> returnWrapper = new GenericWrapper<Long>();
		try {
			ConnectionManager.getInstance().executeQuery("SELECT MAX(" + fieldname + ") AS max FROM " + table, new ResultSetListener() {
				public void processResultSet(ResultSet rs) throws Exception {
					rs.next();
					// The "+1" makes the next nextval differ from every existing id.
					long max = rs.getLong("max") + 1;
					ConnectionManager.getInstance().execute("SELECT setval('" + seq_id + "', " + max + ");");
					
					returnWrapper.setValue(max);
				}
			});
			
			return returnWrapper.getValue();
		} catch (Error e) {
			e.printStackTrace();
			return -1;
		}	
	}
	
	/**
	 * Adds missing columns to c_call and c_event, then sets up module tables, and finally re-syncs
	 * the core id sequences so inserts do not reuse existing ids.
	 */
	private void prepareDatabase() {

		validateTableColumn("SELECT system_id FROM c_call LIMIT 1", "ALTER TABLE c_call ADD COLUMN system_id bigint DEFAULT 1", "c_call.system_id");
		
		validateTableColumn("SELECT tag FROM c_event LIMIT 1", "ALTER TABLE c_event ADD tag text DEFAULT ''", "c_event.tag");
		validateTableColumn("SELECT caller_id FROM c_call LIMIT 1", "ALTER TABLE c_call ADD caller_id text DEFAULT ''", "c_call.caller_id");
		
		
		
		if (SettingsManager.isModuleInstalled(ModuleType.RECORDING_LIBRARY)) {
			// queryFails returns true on failure: a missing table is created together with its
			// indices; an existing table that lacks event_id or vm_system_id is migrated.
			if (queryFails("SELECT 1 FROM c_recording LIMIT 1", "c_recording exists")) {
				createRecordingTable();
				createRecordingIndices();
			} else if (queryFails("SELECT event_id, vm_system_id FROM c_recording", "crl version2")) {
				// need to move it to version2
				alterRecordingTable();
				// Fills the new columns on migrated rows: event_id copies recording_id and
				// vm_system_id becomes 1.
				queryFails("UPDATE c_recording SET event_id=recording_id,vm_system_id=1;", "update event_id");
				createRecordingIndices();
			}
			// Runs for new, migrated and current tables alike, so the recording sequence always
			// resumes after the highest existing id.
			validateAutoIncrement("recording_id", "c_recording", "c_recording_recording_id_seq");
		}
		
		if (SettingsManager.isModuleInstalled(ModuleType.REALTIME)) {
			// validate C_Feature table
			StringBuilder featureTableSql = new StringBuilder();
			// This CREATE TABLE is passed as the "alter" query of validateTableColumn, so it runs
			// only when the probe on c_feature fails.
			featureTableSql.append("CREATE TABLE c_feature (");
			featureTableSql.append("feature_id bigint NOT NULL, ");
			featureTableSql.append("system_id bigint DEFAULT 1, ");
			featureTableSql.append("feature_type smallint, ");
			featureTableSql.append("start_time timestamp without time zone, ");
			featureTableSql.append("end_time timestamp without time zone, ");
			featureTableSql.append("enabled boolean DEFAULT TRUE, ");
			featureTableSql.append("agent text NOT NULL,");
			featureTableSql.append("value1 text,");
			featureTableSql.append("value2 text)");
			// A true result means the table was just created, so the sequence is built only once,
			// together with the table.
			if (validateTableColumn("SELECT 1 FROM c_feature LIMIT 1", featureTableSql.toString(), "c_feature table")) {
				String featureSequenceSql = "CREATE SEQUENCE c_feature_feature_id_seq INCREMENT BY 1 NO MAXVALUE NO MINVALUE CACHE 1;" +
				"ALTER SEQUENCE c_feature_feature_id_seq OWNED BY c_feature.feature_id;" +
				"ALTER TABLE c_feature ALTER COLUMN feature_id SET DEFAULT nextval('c_feature_feature_id_seq'::regclass);";
				
				// Three statements are sent as one string separated by semicolons; no Error is
				// caught here, so a failure propagates out of prepareDatabase.
				ConnectionManager.getInstance().execute(featureSequenceSql);
			}
			
			// initialize c_feature indexes
			System.out.print("Create the c_feature indexes? ");
			// Index creation happens only when pg_indexes reports exactly "0" indexes for
			// c_feature. Because a PostgreSQL primary key creates its own index, once the key
			// below exists later runs skip this block.
			if (validateResult("SELECT COUNT(*) FROM pg_indexes WHERE tablename LIKE 'c_feature'", 1, "0")) {
				// create all the indices
				try {
					System.out.print("Creating c_feature indexes...");
	
					StringBuilder createIndex = new StringBuilder();
					createIndex.append("CREATE INDEX feature_system_id_index ON c_feature USING btree (system_id);");
					createIndex.append("CREATE INDEX feature_feature_type_index ON c_feature USING btree (feature_type);");
					createIndex.append("CREATE INDEX feature_start_time_index ON c_feature USING btree (start_time);");
					createIndex.append("CREATE INDEX feature_end_time_index ON c_feature USING btree (end_time);");
					createIndex.append("CREATE INDEX feature_agent_index ON c_feature USING btree (agent);");
					// All five CREATE INDEX statements go out in one execute call, and any
					// throwable is only logged.
					ConnectionManager.getInstance().execute(createIndex.toString());
					
					System.out.println("done.");
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
				// create primary key but separate from creating the index
				try {
					System.out.print("Adding Primary Key Constraint to c_feature...");
	
					// Kept in a separate try so the primary key is still attempted when the index
					// batch fails.
					String addConstraint = "ALTER TABLE ONLY c_feature ADD CONSTRAINT feature_pkey PRIMARY KEY (feature_id);";
					ConnectionManager.getInstance().execute(addConstraint);
	
					System.out.println("done.");
				} catch (Throwable e) {
					e.printStackTrace();
				}			
			}
			
		}
		
		
		System.out.println("Updating sequence ids...");
		// Each call targets one table and its matching sequence; the returned values are not used.
		validateAutoIncrement("call_id", "c_call", "c_call_call_id_seq");
		validateAutoIncrement("event_id", "c_event", "c_event_event_id_seq");
		validateAutoIncrement("conference_id", "c_conference", "c_conference_conference_id_seq");
		validateAutoIncrement("participant_id", "c_participant", "c_participant_participant_id_seq");
		validateAutoIncrement("trunk_id", "c_trunk", "c_trunk_trunk_id_seq");
		System.out.println("Finished Updating sequence ids");
	}
	
	/**
	 * Compares the string value of one column in the first row with targetValue. Any SQLException
	 * counts as not valid. The result set and statement are closed in finally, ignoring close
	 * errors. The printed "true."/"false." completes the prompt the caller printed.
	 */
	private boolean validateResult(String testQuery, int columnIndex, String targetValue) {
		Statement stmt = null;
		ResultSet result = null;
		boolean isValid;
		try {
			stmt = ConnectionManager.getInstance().createStatement();
			result = stmt.executeQuery(testQuery);
			// Assumes the query returns at least one row; a COUNT(*) query always returns one row.
			result.next();
			String value = result.getString(columnIndex);
			isValid = value.equals(targetValue);
		} catch (SQLException e) {
			isValid = false;
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
		}
		System.out.println( isValid ? "true. " : "false.");
		return isValid;
	}
}
