/*
 * Binder callback interface for package size stats. It uses the platform's IPackageStatsObserver
 * descriptor, so a stub subclass can be passed where the system expects that observer. onTransact
 * unpacks the single call and forwards it to onStatsReceived.
 */
package com.mivevik.cleaner.ops;

public interface IPackageStatsObserver extends android.os.IInterface {
	public static abstract class PackageStatsObserverStub extends
			android.os.Binder implements IPackageStatsObserver {
		public PackageStatsObserverStub() {
			this.attachInterface(this, "android.content.pm.IPackageStatsObserver");
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("android.content.pm.IPackageStatsObserver");
				return true;
			}
			case android.os.IBinder.FIRST_CALL_TRANSACTION: {
				data.enforceInterface("android.content.pm.IPackageStatsObserver");
				android.content.pm.PackageStats _arg0;
				// A leading int marks whether a PackageStats parcel follows; zero means the stats
				// arrive as null.
				if ((0 != data.readInt())) {
					_arg0 = android.content.pm.PackageStats.CREATOR
							.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				boolean _arg1;
				// The success flag arrives as an int, where any nonzero value means true.
				_arg1 = (0 != data.readInt());
				this.onStatsReceived(_arg0, _arg1);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}

	void onStatsReceived(android.content.pm.PackageStats pStats, boolean succeeded);

}
