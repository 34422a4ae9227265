/*
 * Command-line tool that moves stopcategory keywords between plain text files, a running server
 * and two database tables. main checks five arguments and uses a type from 1 to 6 to call one
 * instance method. The instance holds the server address and collection ID given at construction.
 * The text imports share one reading rule: each line is trimmed and upper-cased, lines that are
 * blank after trimming are skipped, and reading stops at end of file or at the first line that is
 * empty before trimming. Types 1 and 2 build an in-memory dictionary and send it to the server in
 * one request, types 3 and 5 insert rows in one transaction, and types 4 and 6 write one keyword
 * per line.
 */
package m2.extension.category.msg.protocol;

import aiur.forge.rdbms.ConnectionFactory;
import aiur.forge.util.FileUtil;
import aiur.stargate.client.ExternalClientPool;
import aiur.stargate.msg.external.ExtRequest;
import aiur.stargate.msg.external.ExtResponse;
import aiur.stargate.msg.type.DataT;
import aiur.stargate.msg.type.StringT;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.List;

import m2.extension.category.context.database.entity.CollectionStopcategory;
import m2.extension.category.context.database.entity.IntegratedStopcategory;
import m2.extension.category.context.database.handler.StopcategoryDB;
import m2.extension.category.msg.StopcategoryDictionary;

public class StopcategoryDicMaker
{
    /**
     * Only types 1 and 2 use ip and port. collection is used by types 2, 3 and 4 and ignored by
     * types 1, 5 and 6.
     */
    private final String ip;
    private final int port;
    private final String collection;
    
    /**
     * Filled once by the static block below. main prints it when the argument count or type is
     * wrong.
     */
    public static StringBuffer help = new StringBuffer();
    
    static 
    {
        help.append("StopcategoryDicMaker : Import or export Stopcategory dictionary.\n");
        help.append("[IP] [Port] [collectionID] [type] [filename]\n");
        help.append("IP : Destination server IP address\n");
        help.append("Port : Destination server port\n");
        help.append("CollectionID : Target collection ID\n");  
        help.append("type : 1, 2, 3, 4, 5, 6\n");
        help.append("\t1 - text file => Stopcategory dictionary for all collections.\n");
        help.append("\t2 - text file => Stopcategory dictionary for one collection.\n");
        help.append("\t3 - text file => Stopcategory dictionary RDBMS table(M2_COLLECTION_STOPCATEGORY) for one collection.\n");
        help.append("\t4 - Stopcategory dictionary RDBMS table(M2_COLLECTION_STOPCATEGORY) for one collection => text file\n");
        help.append("\t5 - text file => Stopcategory dictionary RDBMS table(M2_INTEGRATED_STOPCATEGORY) for all collections\n");
        help.append("\t6 - Stopcategory dictionary RDBMS table(M2_INTEGRATED_STOPCATEGORY) for all collections => text file\n");        
        help.append("filename : Stopcategory dictionary text file path.\n");
        help.append("(text file : Stopcategory for each line.\n\n");
        help.append("<notice>\n");
        help.append("Type 1, 2, not execute this process but register task to server. Server must be alive.\n");
    }
    
    public StopcategoryDicMaker(String ip, int port, String collection)
    {
        this.ip = ip;
        this.port = port;
        this.collection = collection;
    }
    
    /**
     * Type 1: reads the file into a dictionary and sends it with an empty collection ID rather
     * than the configured one. Output goes to standard out, and exceptions are printed and
     * swallowed.
     */
    public void transTxtToAllDic(String file)
    {
        BufferedReader in = null;
        
        try
        {
            // The dictionary is built in full in memory before anything is sent, so a read error
            // means no request is made.
            StopcategoryDictionary dic = new StopcategoryDictionary(16 * 1024);
            
            in = FileUtil.getBufferedReader(file);
            String line = in.readLine();
            
            int count = 0;
            
            // A zero-length line ends the import, not just that line. For example, the lines "
            // foo ", "", "bar" add only FOO, and count ends at 1. A line of only spaces does not
            // stop the loop, because its length is above zero; the check below skips it.
            while (line != null && line.length() > 0)
            {
                if(line.trim().equals("") == false)
                {
                    dic.add(line.trim().toUpperCase());
                    ++count;   
                }
                
                line = in.readLine();
            }
            
            // Closed here so the file is released before the network call. The finally block
            // covers the exception path, and a second close on a BufferedReader has no effect.
            in.close();

            // The request carries exactly two entries: the collection ID string and the dictionary
            // object.
            DataT data = new DataT(2);
            data.put("collectionID", new StringT(""));
            data.put("dic", dic);
            
            ExtRequest request = new ExtRequest("m2.extension.category.msg.management.stopcategory.ExtMessageStopcategoryDicApply", data);
            
            // Gets a client for the configured address and waits for the server's response to this
            // one request.
            ExtResponse response = ExternalClientPool.getInstance(ip, port).invoke(request);

            // A positive error code is printed as success, and zero or below prints "Failed".
            // count is the number of lines added to the dictionary, not a number reported by the
            // server.
            if(response.getErrorCode() > 0)
            {
                System.out.println("Success : " + count + " is imported");
            }
            else
            {
                System.out.println("Failed");//$NON-NLS-1$
            }
        }
        catch(Exception ex)
        {
            /*
             * need to print
             */
            ex.printStackTrace();
        }
        finally
        {
            // Errors while closing are ignored, so they never hide the outcome printed above.
            try
            {
                if(in !=null)
                {
                    in.close();
                }
            }
            catch(Exception ex) {}
        }       
    }
    
    /**
     * Type 2: same reading and sending steps as transTxtToAllDic. The only difference is that it
     * sends the configured collection ID, so one collection's dictionary is targeted.
     */
    public void transTxtToDic(String file)
    {
        BufferedReader in = null;
        
        try
        {
            StopcategoryDictionary dic = new StopcategoryDictionary(16 * 1024);
            
            in = FileUtil.getBufferedReader(file);
            String line = in.readLine();
            
            int count = 0;
            
            while (line != null && line.length() > 0)
            {
                if(line.trim().equals("") == false)
                {
                    dic.add(line.trim().toUpperCase());
                    ++count;   
                }
                
                line = in.readLine();
            }
            
            in.close();
            
            DataT data = new DataT(2);
            // collection comes from the third command-line argument.
            data.put("collectionID", new StringT(collection));
            data.put("dic", dic);
            
            ExtRequest request = new ExtRequest("m2.extension.category.msg.management.stopcategory.ExtMessageStopcategoryDicApply", data);
            
            ExtResponse response = ExternalClientPool.getInstance(ip, port).invoke(request);

            if(response.getErrorCode() > 0)
            {
                System.out.println("Success : " + count + " is imported");
            }
            else
            {
                System.out.println("Failed");//$NON-NLS-1$
            }
        }
        catch(Exception ex)
        {
            /*
             * need to print
             */
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(in !=null)
                {
                    in.close();
                }
            }
            catch(Exception ex) {}
        }
    }
    
    /**
     * Type 3: replaces the collection's rows in the database with the file's keywords. Auto-commit
     * is off, so the delete and all inserts become visible together at commit or are undone
     * together by the rollback.
     */
    public void transTxtToDB(String file)
    {
        BufferedReader in = null;
        Connection conn = null;
        
        try
        {
            conn = ConnectionFactory.getConnection();
            conn.setAutoCommit(false);
            
            StopcategoryDB db = new StopcategoryDB();
            
            in = FileUtil.getBufferedReader(file);
            String line = in.readLine();
            
            int count = 0;
            
            // Runs before any insert, so the table ends up holding only this file's keywords for
            // the collection. An empty file or an empty first line commits an empty set.
            db.deleteCollection(conn, collection);
            
            while (line != null && line.length() > 0)
            {
                if(line.trim().equals("") == false)
                {
                    // Duplicate lines are each passed to push. How the table treats a repeat
                    // depends on StopcategoryDB.
                    db.push(conn, collection, line.trim().toUpperCase());
                    ++count;   
                }
                
                line = in.readLine();
            }
            
            // Nothing is durable until this point. An exception from any push jumps to the catch
            // and rolls back the delete too.
            conn.commit();
            
            System.out.println("Success : " + count + " is imported");
            
        }
        catch(Exception ex)
        {
            /*
             * need to print
             */
            ex.printStackTrace();
            
            try
            {
                if(conn != null)
                {
                    // Restores the rows that existed before the delete, because the whole import
                    // is one transaction.
                    conn.rollback();
                }
            }
            catch(Exception e) {}
        }
        finally
        {
            try
            {
                if(conn != null)
                {
                    conn.close();
                }
                
                if(in != null)
                {
                    in.close();
                }
            }
            catch(Exception ex) {}
        }
    }
    
    /**
     * Type 4: writes every keyword stored for the configured collection to the file, one per line,
     * ending each with "\n".
     */
    public void transDBToTxt(String file)
    {
        BufferedWriter out = null;
        Connection conn = null;
        
        try
        {
            conn = ConnectionFactory.getConnection();
            // This method only reads the database. The rollback in the catch just ends the open
            // transaction.
            conn.setAutoCommit(false);
            
            StopcategoryDB db = new StopcategoryDB();
            
            // FileWriter creates or truncates the file before the query runs, so a failed query
            // leaves an empty or partial file. It uses the platform default charset.
            out = new BufferedWriter(new FileWriter(file));
            
            int count = 0;
            
            // The list is untyped, and each element is cast below. An element of another type
            // throws ClassCastException, which the catch prints.
            List list = db.getCollectionStopcategoryList(conn, collection);
            
            for(int i = 0; i < list.size(); ++i)
            {
                CollectionStopcategory stopcategory = (CollectionStopcategory)list.get(i);
                                
                // Keywords are written as stored, with no trimming or case change.
                out.write(stopcategory.getKeyword() + "\n");
                
                ++count;   
            }
            
            out.flush();
            out.close();
            
            System.out.println("Success : " + count + " is exported");
            
        }
        catch(Exception ex)
        {
            /*
             * need to print
             */
            ex.printStackTrace();
            
            try
            {
                if(conn != null)
                {
                    conn.rollback();
                }
            }
            catch(Exception e) {}
        }
        finally
        {
            try
            {
                if(conn != null)
                {
                    conn.close();
                }
                
                if(out != null)
                {
                    out.close();
                }
            }
            catch(Exception ex) {}
        }
    }
    
    /**
     * Type 5: adds the file's keywords to the integrated table in one transaction. Unlike type 3,
     * it deletes nothing first, so the rows are added to whatever the table already holds.
     */
    public void transTxtToIntegratedDB(String file)
    {
        BufferedReader in = null;
        Connection conn = null;
        
        try
        {
            conn = ConnectionFactory.getConnection();
            conn.setAutoCommit(false);
            
            StopcategoryDB db = new StopcategoryDB();
            
            in = FileUtil.getBufferedReader(file);
            String line = in.readLine();
            
            int count = 0;
            
            while (line != null && line.length() > 0)
            {
                if(line.trim().equals("") == false)
                {
                    // This push overload takes no collection ID, and the configured one is
                    // ignored.
                    db.push(conn, line.trim().toUpperCase());
                    ++count;   
                }
                
                line = in.readLine();
            }
            
            conn.commit();
            
            System.out.println("Success : " + count + " is imported");
            
        }
        catch(Exception ex)
        {
            /*
             * need to print
             */
            ex.printStackTrace();
            
            try
            {
                if(conn != null)
                {
                    conn.rollback();
                }
            }
            catch(Exception e) {}
        }
        finally
        {
            try
            {
                if(conn != null)
                {
                    conn.close();
                }
                
                if(in != null)
                {
                    in.close();
                }
            }
            catch(Exception ex) {}
        }
    }
    
    /**
     * Type 6: writes every integrated keyword to the file, one per line. The file is truncated
     * before the query, as in type 4.
     */
    public void transIntegratedDBToTxt(String file)
    {
        BufferedWriter out = null;
        Connection conn = null;
        
        try
        {
            conn = ConnectionFactory.getConnection();
            conn.setAutoCommit(false);
            
            StopcategoryDB db = new StopcategoryDB();
            
            out = new BufferedWriter(new FileWriter(file));
            
            int count = 0;
            
            // Reads the whole table into memory before writing, so the memory used grows with the
            // table size.
            List list = db.getAllIntegratedStopcategory(conn);
            
            for(int i = 0; i < list.size(); ++i)
            {
                IntegratedStopcategory stopcategory = (IntegratedStopcategory)list.get(i);
                                
                out.write(stopcategory.getKeyword() + "\n");
                
                ++count;   
            }
            
            out.flush();
            out.close();
            
            System.out.println("Success : " + count + " is exported");
            
        }
        catch(Exception ex)
        {
            /*
             * need to print
             */
            ex.printStackTrace();
            
            try
            {
                if(conn != null)
                {
                    conn.rollback();
                }
            }
            catch(Exception e) {}
        }
        finally
        {
            try
            {
                if(conn != null)
                {
                    conn.close();
                }
                
                if(out != null)
                {
                    out.close();
                }
            }
            catch(Exception ex) {}
        }
        
    }
    
    
    /**
     * Expects IP, port, collection ID, type and file name in that order, and ignores any extra
     * arguments. All five are required even for types that ignore some of them, such as the
     * collection ID for types 1, 5 and 6.
     */
    public static void main(String[] args)
        throws Exception
    {
        
        if(args.length < 5)
        {
            System.out.println("Not enough arguments.\n");
            System.out.println(help.toString());
            System.exit(-1);
        }
        
        String ip = args[0];
        // A non-numeric port or type throws NumberFormatException here. That is outside the try
        // below, so it leaves main without printing the help text.
        int port = Integer.parseInt(args[1]);
        String collectionID = args[2];
        int cmdType = Integer.parseInt(args[3]);
        String fileName = args[4];
        
        // Rejected before any instance is made, so the switch below needs no default branch.
        if(cmdType < 1 || cmdType > 6)
        {
            System.out.println("Illegal type : " + cmdType + "\n");
            System.out.println(help.toString());
            System.exit(-1);
        }
        
        System.out.println("start...");
        
        try
        {
            StopcategoryDicMaker cmd = new StopcategoryDicMaker(ip, port, collectionID);

            // Each case calls exactly one transfer method. Those methods catch their own
            // exceptions, so "end..." is printed even after a failed transfer.
            switch(cmdType)
            {
                case 1:
                    cmd.transTxtToAllDic(fileName);
                    break;
                    
                case 2:
                    cmd.transTxtToDic(fileName);
                    break;
                    
                case 3:
                    cmd.transTxtToDB(fileName);
                    break;
                    
                case 4:
                    cmd.transDBToTxt(fileName);
                    break;
                    
                case 5:
                    cmd.transTxtToIntegratedDB(fileName);
                    break;
                    
                case 6:
                    cmd.transIntegratedDBToTxt(fileName);
                    break;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        System.out.println("end...");       
    }

}
