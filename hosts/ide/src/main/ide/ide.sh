#!/bin/sh
# Starts the IDE host: the Eclipse 3.3 workbench with the project's tool plug-ins, on the workspace given or on a new
# one, under Xvfb when no display is set. Usage: bash ide.sh [workspace]
here=$(cd "$(dirname "$0")" && pwd)
if [ "$(uname -s)" != Linux ] || [ "$(uname -m)" != x86_64 ]; then
	echo "The IDE host runs on Linux x86_64 only (SWT 3.3 has no GTK build for $(uname -s) $(uname -m)): not started." >&2
	exit 1
fi
workspace=${1:-$(mktemp -d "${TMPDIR:-/tmp}/ide-workspace.XXXXXX")}
echo "IDE host: workspace $workspace"
set -- java -Dosgi.install.area="file:$here/" -Dosgi.noShutdown=false -jar "$here/plugins/org.eclipse.osgi.jar" \
	-configuration "file:$here/configuration/" -data "$workspace" -consoleLog
if [ -n "$DISPLAY" ]; then
	exec "$@"
fi
exec xvfb-run -a -s "-screen 0 1280x1024x24" "$@"
