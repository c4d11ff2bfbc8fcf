package com.ca.dts.security.authentication;

import com.ca.dts.security.authentication.utils.LdapHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a centralized holder of the mappings from group DN's to CA DevTest roles mappings 
 */
public class GroupToRoleMappings implements FileWatcher.FileChangeListener
{
    
    private static final Logger log = LoggerFactory.getLogger( GroupToRoleMappings.class );
    /**
     * Reloads and deletes replace this reference, so a map already returned by getGroupDNMap is
     * never changed.
     */
    private Map<String, Set<String>> groupDNMap = new HashMap<>();
    private FileWatcher fileWatcher;
    private URL fileUrl;
    
    
    /**
     * Constructs and object that will monitor changes to an XML file containing mappings
     * of group DN's to CA DevTest roles.
     * 
     * @param file the filename of the XML file containing the CA DevTest role mappings to group DN's
     * @throws java.net.MalformedURLException if there is a problem with the provided file parameter
     */
    public GroupToRoleMappings( String file ) throws MalformedURLException
    {
        // Mappings are loaded once before the watcher starts; a missing or unreadable file at
        // startup only logs and leaves the map empty.
        this.fileUrl = new File(file).toURI().toURL();
        loadMappings(fileUrl);
        createFileWatcher( file );
    }

    /**
     * 
     * reads the mappings file and loads the contained group DN's to CA DevTest role mappings
     * @param url the location of the mappings file
     */
    public synchronized void loadMappings(URL url)
    {
        try
        {
            String msg = Messages.getString( "loading.ldap.groups.mappings", url.toString() );
            log.info( msg );
            // If parsing fails, the previous mappings stay in place.
            groupDNMap = LdapHelper.loadLdapMappings(url);
        }
        catch(Exception e)
        {
            String msg = Messages.getString( "exception.found.parsing.ldap.mappings.file", url.toString() );
            log.error( msg, e );
        }
    }
    
   
    /**
     * Gets the holder of the group DN's to CA DevTest Roles mappings
     *
     * @return the mappings of group DN's to CA DevTest roles
     */
    public synchronized Map<String, Set<String>> getGroupDNMap()
    {
        return groupDNMap;
    }
    
    
    /**
     * Creates a Runnable object to monitor for file changes
     * @param file the file to monitor for changes
     */
    private void createFileWatcher( String file )
    {
        Path filePath = Paths.get( file );
        fileWatcher = new FileWatcher( filePath, this );
        // Daemon so the watcher thread does not keep the JVM alive; each instance starts its own
        // thread.
        Thread t = new Thread( fileWatcher, filePath.getFileName() + " Watcher" );
        t.setDaemon( true );
        t.start();
    }
    
    /** {@inheritDoc} */
    @Override
    public void onCreated( Path filePath )
    {
        // The listener passes only the bare file name, so the stored URL is reloaded instead.
        loadMappings(fileUrl);
    }
    
    /** {@inheritDoc} */
    @Override
    public void onModified( Path filePath )
    {
        loadMappings(fileUrl);
    }
    
    /** {@inheritDoc} */
    @Override
    public synchronized void onDeleted( Path filePath )
    {
        log.info( Messages.getString( "clearing.ldap.groups.mappings" ) );
        groupDNMap = new HashMap<>();
    }
    
} // ###### End of class GroupToRoleMappings ######
