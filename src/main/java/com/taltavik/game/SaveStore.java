/*
 * Keeps string settings in a Hashtable and mirrors them into an RMS record store named
 * "recordStore", one record per entry holding the key, a '|' and the value. The constructor
 * publishes itself as the static instance and loads every record into memory. saveRecords changes
 * one entry in memory and then rewrites the whole store from the table. saveRecords works through
 * instance, so a SaveStore must be constructed first. Storage errors are swallowed, which leaves
 * the in-memory table as the only copy.
 */
package com.taltavik.game;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore
{
	public static SaveStore instance;
	
    private Hashtable values;

    public SaveStore()
    {
        instance		= this;
        values			= new Hashtable();
        loadRecords();
    }

    public final String getValue( String key )
    {
        // Returns null for a key that was never loaded or saved.
        return (String)values.get( key );
    }

    private void putValue( String key, String value )
    {
        // Hashtable rejects null values, so null is stored as an empty string.
        if( value == null )
            value = "";

        values.put( key, value );
    }

    private void loadRecords()
    {
        RecordStore recordStore			= null;
        RecordEnumeration re			= null;

        try
        {
            recordStore					= RecordStore.openRecordStore( "recordStore", true );
            re							= recordStore.enumerateRecords( null, null, false );

            while( re.hasNextElement() )
            {
                byte[] data = re.nextRecord();

                String recordStr		= new String( data );
                // Splits at the first '|', so keys cannot contain it but values can: "level|3|b"
                // loads key "level" with value "3|b".
                int seperatorIndex		= recordStr.indexOf( '|' );

                String key				= recordStr.substring( 0, seperatorIndex );
                String value			= recordStr.substring( seperatorIndex + 1);

                putValue( key, value );
            }
        }
        catch( Exception e )
        {
            
        }
        finally
        {
            // Releases the enumeration before the store itself is closed.
            if( re != null )
                re.destroy();

            if( recordStore != null )
            {
                try	{ recordStore.closeRecordStore(); }
                catch( Exception e ) {}
            }
        }
    }

    public static void saveRecords( String key, String value )
    {
        SaveStore.instance.putValue( key, value );

        SaveStore		saveStore		= SaveStore.instance;

        RecordStore recordStore			= null;
        RecordEnumeration re			= null;

        try
        {
            recordStore					= RecordStore.openRecordStore( "recordStore", true );

            re							= recordStore.enumerateRecords( null, null, false );
            // Every existing record is deleted and then one is added per table entry. When no step
            // fails, the store ends up holding the table's contents with no stale or duplicate
            // keys.
            while( re.hasNextElement() )
                recordStore.deleteRecord( re.nextRecordId() );

            for( Enumeration e = saveStore.values.keys(); e.hasMoreElements(); )
            {
                String _key								= (String)e.nextElement();
                String _value							= saveStore.getValue( _key );
                // The bytes use the platform default encoding, the same one new String uses when
                // the records are loaded.
                byte[] data								= ( _key + '|' + _value ).getBytes();

                recordStore.addRecord( data, 0, data.length );   
            }
        }
        catch( Exception e )
        {
                    
        }
        finally
        {
            if( re != null )
                re.destroy();

            if( recordStore != null )
            {
                try	{ recordStore.closeRecordStore(); }
                catch( Exception e ) {}
            }
        }
    }

}
