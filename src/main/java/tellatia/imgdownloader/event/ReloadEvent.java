package tellatia.imgdownloader.event;

/**
 * イベント
 */
public class ReloadEvent {
}
