#!/bin/sh
# Starts the IDE host: the Eclipse 3.3 workbench with the project's tool plug-ins, on the workspace given or on a new
# one, under Xvfb when no display is set. Usage: [IDE_HTTP_PORT=N] bash ide.sh [workspace]
# (the IDE's HTTP service listens on 127.0.0.1, port IDE_HTTP_PORT, 8765 when unset)
here=$(cd "$(dirname "$0")" && pwd)
if [ "$(uname -s)" != Linux ] || [ "$(uname -m)" != x86_64 ]; then
	echo "The IDE host runs on Linux x86_64 only (SWT 3.3 has no GTK build for $(uname -s) $(uname -m)): not started." >&2
	exit 1
fi
workspace=${1:-$(mktemp -d "${TMPDIR:-/tmp}/ide-workspace.XXXXXX")}
echo "IDE host: workspace $workspace"
port=${IDE_HTTP_PORT:-8765}
export GTK2_RC_FILES="$here/gtkrc"
set -- java -Dosgi.install.area="file:$here/" -Dosgi.noShutdown=false \
	-Dorg.osgi.service.http.port="$port" -Dcom.ibm.osg.webcontainer.port="$port" -jar "$here/plugins/org.eclipse.osgi.jar" \
	-configuration "file:$here/configuration/" -data "$workspace" -consoleLog
if [ -n "$DISPLAY" ]; then
	exec "$@"
fi
exec xvfb-run -a -s "-screen 0 1280x1024x24" "$@"
