package com.ca.dts.security.authentication;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that will watch for changes to a file
 */
public class FileWatcher implements Runnable
{

    private static final Logger log = LoggerFactory.getLogger( FileWatcher.class );
    private Path filePath;
    /**
     * Atomic so a stopWatching call from another thread is seen by the watch loop.
     */
    private AtomicBoolean doneWatching = new AtomicBoolean( false );
    private FileChangeListener fileChangeListener;

    
    /**
     * An interface that handles different possible file changes
     */
    public interface FileChangeListener
    {
        /**
         * Callbacks run on the watcher thread and receive the file name relative to its directory,
         * not the full path.
         */
        public void onCreated( Path filePath );
        public void onModified( Path filePath );
        public void onDeleted( Path filePath );
    }
    
    
    
    /**
     * <p>Constructor for FileWatcher.</p>
     *
     * @param filePath a {@link java.nio.file.Path} object.
     * @param fileChangeListener a {@link com.ca.dts.security.authentication.FileWatcher.FileChangeListener} object.
     */
    public FileWatcher( Path filePath, FileChangeListener fileChangeListener )
    {
        this.filePath = filePath;
        this.fileChangeListener = fileChangeListener;
    }
    
    
    
    /**
     * <p>Getter for the field <code>filePath</code>.</p>
     *
     * @return a {@link java.nio.file.Path} object.
     */
    public Path getFilePath()
    {
        return filePath;
    }

    /**
     * <p>Setter for the field <code>filePath</code>.</p>
     *
     * @param filePath a {@link java.nio.file.Path} object.
     */
    public void setFilePath( Path filePath )
    {
        this.filePath = filePath;
    }

    /**
     * Returns the state of watching this file
     *
     * @return true if watching this file has been stopped
     */
    public boolean getDoneWatching()
    {
        return doneWatching.get();
    }
    
    /**
     * Stops watching this file
     *
     */
    public void stopWatching()
    {
        doneWatching.set( true );
    }



    /** {@inheritDoc} */
    @Override
    public void run()
    {
        // Try-with-resources closes the watch service on every exit, including interrupt and
        // error.
        try( WatchService watchService = FileSystems.getDefault().newWatchService() )
        {
            // A watch service can only watch directories, so the parent is registered and events
            // are filtered by file name. A bare file name is resolved against the working
            // directory first.
            Path dirPath = filePath.toAbsolutePath().getParent();
            dirPath.register( watchService, 
                                         StandardWatchEventKinds.ENTRY_CREATE, 
                                         StandardWatchEventKinds.ENTRY_MODIFY, 
                                         StandardWatchEventKinds.ENTRY_DELETE );
            // The flag is only checked after take() returns, so a stop takes effect after the next
            // event in the directory or an interrupt.
            while( ! getDoneWatching() )
            {
                try
                {
                    WatchKey key = watchService.take();
                    if( null == key )
                    {
                        Thread.yield();
                        continue;
                    }
                    
                    for( WatchEvent<?> event : key.pollEvents() )
                    {
                        WatchEvent.Kind<?> kind = event.kind();
                        // For the three registered kinds the context is the entry's Path relative
                        // to the watched directory.
                        WatchEvent<Path> ev = (WatchEvent<Path>) event;
                        Path filename = ev.context();
                        // Events for other files in the same directory, and overflow events, whose
                        // context is null, are ignored.
                        if( filePath.getFileName().equals( filename ) )
                        {
                            if( kind == StandardWatchEventKinds.ENTRY_CREATE )
                            {
                                fileChangeListener.onCreated( filename );
                            }
                            else if( kind == StandardWatchEventKinds.ENTRY_MODIFY )
                            {
                                fileChangeListener.onModified( filename );
                            }
                            else if( kind == StandardWatchEventKinds.ENTRY_DELETE )
                            {
                                fileChangeListener.onDeleted( filename );
                            }
                        }
                        
                    } // end of processing watch events
                    
                    // A false reset means the key is no longer valid, for instance when the
                    // directory was removed; watching then ends.
                    boolean valid = key.reset();
                    if( ! valid )
                    {
                        break;
                    }
                    
                    Thread.yield();
                }
                catch (InterruptedException e)
                {
                    // stop watching when interrupted
                    break;
                }
            } // end of looping while still watching
        }
        catch (Throwable t)
        {
            // Any failure, including registration, is logged with the path and rethrown unchecked,
            // which ends the watcher thread.
            String msg = Messages.getString( "file.watching.exception.encountered", filePath.toString() );
            log.error( msg, t );
            throw new RuntimeException( t );
        }
        
    }
    
            
} // ###### End of class FileWatcher ######
