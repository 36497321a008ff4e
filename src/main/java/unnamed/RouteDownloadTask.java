/*
 * Sends a route request and reads the reply into a RouteReader while copying the raw server data
 * into a storage file. The lightweight mode sends only start points (request 51, reply 52) and
 * reloads a saved route. The full mode adds trip type, an optional distance point, vias, a token
 * and a paid-roads flag. It uses request -108 with reply -107, or -106 with reply -105 when vias
 * are given. After a complete read the routing file is switched and the network monitor refreshed;
 * a cancelled read deletes the file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RouteDownloadTask extends NetworkTask
{
  private final PointList tripParams;
  /**
   * NaN means no distance point is sent; the lightweight constructor always uses NaN.
   */
  private final float maxDistance;
  private final RouteReader routeReader;
  private final int viaCount;
  private final boolean lightweight;
  private final RouteListener routeOptions;
  /**
   * The lightweight constructor keeps the default true.
   */
  private boolean resume = true;

  public RouteDownloadTask(Itinerary fromStop)
  {
    this.lightweight = true;
    this.tripParams = fromStop;
    App.getInstance().getMainController().getNetworkMonitor().setOrigin(new Itinerary(fromStop));
    this.maxDistance = Float.NaN;
    this.viaCount = 0;
    this.routeReader = new RouteReader(new Itinerary(fromStop));
    this.routeOptions = null;
  }

  public RouteDownloadTask(Itinerary fromStop, float dist, int v, RouteListener options, boolean resumeDownload)
  {
    this.lightweight = false;
    // The request gets a copy of the points, while the reader uses the itinerary itself.
    this.tripParams = new PointList(fromStop.getPoints());
    this.maxDistance = dist;
    this.viaCount = v;
    this.routeReader = new RouteReader(fromStop);
    this.routeOptions = options;
    this.resume = resumeDownload;
  }

  protected boolean perform() throws IOException, ServerErrorException, ServerException
  { App app = App.getInstance();
    try { DataOutputStream stream = this.connection.getOutput();
      MainController mainController = app.getMainController();
      PreferenceRegistry prefs = mainController.getConfigStore();
      int reqCode;

      // Field order must match what the server reads. The order is trip type, the short 3, points,
      // distance flag and optional point, via count when above 0, header, token when there are no
      // vias, and the avoid-paid-roads flag. A lightweight request holds the start points alone.
      if (!this.lightweight)
      {
        stream.writeInt((int)prefs.getLong("user.trip_type", 0L));
        stream.writeShort(3);
        this.tripParams.write(stream);

        boolean hasMaxDist = !Float.isNaN(this.maxDistance);
        stream.writeBoolean(hasMaxDist);
        if (hasMaxDist)
        {
          // A point maxDistance away from the first trip point is computed and sent as y then x.
          Fix nearPoint = GeoDistance.offsetPoint(
            new Fix(this.tripParams.getPoint(0)), 
            this.maxDistance, 10, new Fix());

          stream.writeLong(nearPoint.y);
          stream.writeLong(nearPoint.x);
        }

        if (this.viaCount > 0)
        {
          stream.writeInt(this.viaCount);
        }
        
        writeHeader(stream);

        // The network token is sent only when there are no vias.
        if (this.viaCount == 0)
        {
          stream.writeUTF(mainController.getNetworkMonitor().getToken());
          reqCode = -108;
        }
        else {
          reqCode = -106;
        }
        StreamUtil.writeBoolean(stream, prefs.getBoolean("settings.trip.avoidpaidroads", false));
      }
      else {
        this.tripParams.write(stream);
        reqCode = 51;
      }
      byte response = this.connection.send((byte) reqCode);

      StringBuffer statusText = new StringBuffer();

      if (this.lightweight)
      {
        statusText.append(Resources.getString(96).trim());
      } else {
        statusText.append(Resources.getString(659).trim());
        statusText.append('\n');
        statusText.append(Resources.getString(618));
      }
      setStatus(statusText.toString());

      // Each expected reply is the request code plus one: 51 to 52, -108 to -107, -106 to -105.
      int expectedOk = -107;
      if (this.lightweight)
      {
        expectedOk = 52;
      }
      else if (this.viaCount != 0)
      {
        expectedOk = -105;
      }

      if (response == expectedOk)
      {
        TripInfoStorage tripStorage = mainController.getTripInfoStorage();
        RecordStore database = app.getFileStore();

        // The route is written to the alternate file, which becomes active only through
        // switchRoutingFile after a complete read.
        String fileName = tripStorage.getAlternateFile();

        DataInputStream serverStream = this.connection.getInput();
        System.gc();
        try
        {
          byte[] tag = mainController.buildUserAgent();
          EncodedFileOutput fileChannel = new EncodedFileOutput(database.openOutput(fileName), tag, 4096);

          // the server data is copied into the file while the route is being read
          TaskInputStream inStream = new TaskInputStream(new TeeInputStream(serverStream, fileChannel), this);
          // From here inStream owns the server stream and closes it in the finally below.
          serverStream = null;
          try {
            this.routeReader.read(inStream, this.routeOptions, this.resume, 8192);
          } finally {
            StreamUtil.closeQuietly(inStream);
          }
          // A cancel during the read leaves a partial file, so it is deleted and false is
          // returned.
          if (this.cancelled) {
            database.delete(fileName);
            return false;
          }
          mainController.getNetworkMonitor().refresh();

          if (!prefs.getBoolean("user.has_ordered_packages", false))
          {
            prefs.putBoolean("user.has_ordered_packages", true);
          }
          tripStorage.switchRoutingFile(0L);
          return true;
        }
        catch (CorruptDataException e)
        {
          database.delete(fileName);
          throw ServerException.fatal(Resources.getString(308));
        }
        catch (QuotaException e) {
          throw new ServerException(Resources.getString(233));
        }
        catch (StorageException e)
        {
          // Rethrown to the outer handler, which reports it with failure key 118.
          throw e;
        }
        catch (IOException e) {  
	        StreamUtil.closeQuietly(serverStream);
	        database.delete(fileName);
	        // An I/O error after a cancel is swallowed, and perform returns false.
	        if (!this.cancelled) {
	        	throw e;
	        }
        }
        finally
        {
          StreamUtil.closeQuietly(serverStream);
        }
      }
      else
      {
        // Any other response is read as a server error.
        ErrorMessages.readError(this.connection.getInput(), response);
      }
    }
    catch (StorageException e)
    {
      ErrorMessages.throwFailureKey(e, 118);
    }
    return false;
  }

  public synchronized void cancel() {
    // The reader is cancelled first so its read loop stops, then the task is marked cancelled.
    this.routeReader.cancel();

    super.cancel();
  }
}
