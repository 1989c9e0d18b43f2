/*
 * Holds one services-grid entry; its service id doubles as the grid's item id.
 */
package unnamed;

/** A cell of the services grid: the id a tap routes by, its icon and its title. */
public class ServiceItem {

    /**
     * serviceId is what ServiceGridAdapter.getItemId returns; iconRes is a drawable resource id
     * set directly on the cell's image.
     */
    private final int serviceId, iconRes;
    private final String title, idText;

    public ServiceItem(int serviceId, int iconRes, String title, String idText) {
        this.serviceId = serviceId;
        this.iconRes = iconRes;
        this.title = title;
        this.idText = idText;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
